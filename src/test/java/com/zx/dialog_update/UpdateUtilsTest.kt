/*
 * Runs UpdateUtils end to end against a loopback HTTP server, with a new server on a free port for
 * each test. The download goes through a DownLoadService bound via Robolectric. The test then
 * waits for the install activity. It checks the intent's action and MIME type, the bytes written
 * to disk, the FileProvider URI and the final progress flags.
 */
package com.zx.dialog_update

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.boge.update.net.DownLoadService
import com.boge.update.utils.FileUtils
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateUtilsTest {

    /**
     * Byte i holds i mod 251, so a shifted, truncated or zero-filled copy fails the byte
     * comparison.
     */
    private val apk = ByteArray(200_000) { (it % 251).toByte() }
    private lateinit var server: HttpServer

    @Before
    fun serveApk() {
        // FileProvider keeps each authority's roots in a static map, and every test has a new data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/app/agent-2.0.apk") { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun downloadReportsProgressThenOpensTheInstallerOnTheDownloadedApk() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(DownLoadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownLoadService::class.java), service.onBind(null))
        val url = "http://${server.address.hostString}:${server.address.port}/app/agent-2.0.apk"
        val helper = UpdateUtils(app, url)

        // start returns before the download ends, so the loop below polls for the installer
        // launch.
        helper.start(app)
        val end = System.currentTimeMillis() + 10_000
        // Idling the main looper runs callbacks posted by the download thread, one of which starts
        // the installer activity.
        while (shadowOf(app).peekNextStartedActivity() == null) {
            check(System.currentTimeMillis() < end) { "no install intent" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        val downloaded = File(FileUtils.getApkFilePath(app, url))
        assertArrayEquals(apk, downloaded.readBytes())
        // The URI has to come from the same authority and file the code used, so this also checks
        // the file path.
        assertEquals(FileProvider.getUriForFile(app, "com.welsara.jzx.fileprovider", downloaded), install.data)
        // When done, progress is 1f and isDownLoad is back to false.
        assertEquals(1f, helper.currentProgress.value)
        assertFalse(helper.isDownLoad.value)
    }
}
