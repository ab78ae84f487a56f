/*
 * Checks that the update dialog keeps its download progress when the host recomposes it with a new
 * colour. A loopback HTTP server sends half of a fixed-size APK and then blocks on a latch, so
 * progress stays at 50% while the test swaps the colour. The latch is released in stop so the
 * server thread can finish. The download service is built by Robolectric and registered as the
 * bindService target. awaitText runs the main looper because progress updates are posted there
 * from other threads.
 */
package com.zx.dialog_update

import com.zx.hostActivityFirst
import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.boge.update.net.DownLoadService
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = hostActivityFirst(compose)

    /**
     * Count of one, so the single countDown in stop unblocks the handler.
     */
    private val rest = CountDownLatch(1)
    // serves the first half of the APK, then the rest once the test lets it
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/app/agent-2.0.apk") { exchange ->
            exchange.sendResponseHeaders(200, 200_000)
            exchange.responseBody.use { out ->
                out.write(ByteArray(100_000)); out.flush()
                rest.await()
                out.write(ByteArray(100_000))
            }
        }
        // Port 0 lets the system pick a free port, which the test reads back from server.address.
        start()
    }

    @After
    fun stop() {
        // Released before stop so that a handler still waiting in await can finish its write and
        // return.
        rest.countDown()
        server.stop(0)
    }

    private fun awaitText(text: String) {
        // The deadline is 10 s; when it passes, check throws IllegalStateException carrying the
        // awaited text.
        val end = System.currentTimeMillis() + 10_000
        while (compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $text" }
            Thread.sleep(5)
            // Runs tasks posted to the main looper so that download progress reaches Compose
            // state.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theProgressOfTheDownloadStaysWhenTheHostRecomposesTheDialog() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(DownLoadService::class.java).create().get()
        // Binding to DownLoadService then returns this instance's binder, so the dialog works with
        // a real service object.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownLoadService::class.java), service.onBind(null))
        val url = "http://${server.address.hostString}:${server.address.port}/app/agent-2.0.apk"
        val show = mutableStateOf(true)
        // the colour PopUpBox passes is the theme's, which changes when the brand data arrives
        val color = mutableStateOf(Color(0xFF2196F3))
        compose.setContent { UpdateDialog(color = color.value, show = show, info = NewVersionInfo("TRUE", "", "修复若干问题", url, "2.0")) }
        compose.onNodeWithText("立即更新").performClick()
        // The body is half sent, so progress holds at 50% until the latch opens.
        awaitText("正在下载 50%")
        // The colour change recomposes UpdateDialog; the text must still read 50% afterwards
        // rather than resetting.
        color.value = Color(0xFF00DBBE)
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText("正在下载 50%")).fetchSemanticsNodes().isNotEmpty())
    }
}
