/*
 * Checks two stores under CommonApp. A boolean and a JSON string written to DataStore read back
 * through both the flow getter and the sync getter. A PrefUtils-backed property is written, then
 * read by a new delegate and found in the shared-preferences XML on disk.
 */
package com.zx.common

import androidx.test.core.app.ApplicationProvider
import com.zx.base.utils.PrefUtils
import com.zx.common.utils.DataStoreUtils
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/** The app's own start (CommonApp) sets up DataStore; the keys are those the splash and guide use. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class)
class SharedBaseStorageTest {

    @Test
    fun launchFlagAndUserJsonRoundTripThroughDataStore() = runBlocking {
        // Nothing is stored yet, so the default false comes back.
        assertFalse(DataStoreUtils.getData("LAUNCH_KEY", false).first())
        DataStoreUtils.saveBooleanData("LAUNCH_KEY", true)
        DataStoreUtils.putData("USER_KEY", "{\"username\":\"a1\"}")
        assertTrue(DataStoreUtils.getData("LAUNCH_KEY", false).first())
        assertEquals("{\"username\":\"a1\"}", DataStoreUtils.getSyncData("USER_KEY", ""))
    }

    @Test
    fun prefUtilsValueIsOnDiskAndReadByAFreshDelegate() {
        // The test expects tansVisible to be stored under the key tansVisible1; a new delegate on
        // that key must then see false despite its default of true.
        tansVisible = false
        // Runs the work queued on the main looper, so a write posted there is finished before
        // reading.
        shadowOf(Looper.getMainLooper()).idle()
        val again by PrefUtils("tansVisible1", true)
        assertFalse(again)
        val app = ApplicationProvider.getApplicationContext<CommonApp>()
        val file = File(app.dataDir, "shared_prefs/tansVisible1.xml")
        // Checks the value on disk as well as in memory, in the XML that SharedPreferences keeps
        // under shared_prefs.
        assertTrue(file.readText().contains("name=\"tansVisible1\" value=\"false\""))
    }
}
