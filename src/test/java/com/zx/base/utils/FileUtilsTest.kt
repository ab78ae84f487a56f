/*
 * Checks that a file in the app's external pictures directory becomes a content Uri through
 * FileProvider, and that FileUtils.uriToFileApiQ turns that Uri back into a file with the same
 * content.
 */
package com.zx.base.utils

import android.app.Application
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.UriUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {

    @Test
    fun aContentUriGivesAFileWithItsContent() {
        // FileProvider keeps each authority's roots in a static map, and every test has a new data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val photo = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "20240101_093015")
        photo.writeText("photo")
        val uri = UriUtils.file2Uri(photo)
        assertEquals("content", uri.scheme)
        assertEquals("photo", FileUtils.uriToFileApiQ(app, uri).readText())
    }
}
