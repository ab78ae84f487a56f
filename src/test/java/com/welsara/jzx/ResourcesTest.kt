/*
 * Checks under Robolectric that resource ids from the R classes of several packages resolve in the
 * app's merged resources. It compares the entry names of a mipmap and a style, checks that the
 * login package's app_name string equals the app's own, and checks that a home mipmap loads as a
 * drawable.
 */
package com.welsara.jzx

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun idsOfTheGivenRClassesResolveToTheCompiledResources() {
        val res = context.resources
        assertEquals("main_tab1_s", res.getResourceEntryName(com.jh.app.common.R.mipmap.main_tab1_s))
        assertEquals("Theme.Base", res.getResourceEntryName(R.style.Theme_Base))
        assertEquals(context.getString(R.string.app_name), context.getString(com.welsara.agent.login.R.string.app_name))
        assertNotNull(res.getDrawable(com.welsara.agent.home.R.mipmap.eye_open, null))
    }
}
