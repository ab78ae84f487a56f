/*
 * Exercises the double-record flow inside a Compose NavHost: the preview, the hand signature, and
 * face and voice verification. It runs against a local AgentServer that records every call and
 * holds the agent's data. setUp points the base URL at that server, waits for NetConstant to pick
 * it up, signs in, installs the token as headers, and initialises DRSdk and the face SDK's path.
 * Tests read results from the UI, from server.calls and from the agent record. tearDown undoes the
 * audio source, the timeout property, the headers and the server. Native graphics mode lets the
 * uploaded PNG be decoded and its pixels read.
 */
package com.zx.double_recording

import com.zx.hostActivityFirst
import android.Manifest
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider
import com.tencent.cloud.huiyansdkface.facelight.process.WbCamera
import com.welsara.agent.login.repository.LoginRepository
import com.zx.base.BaseApp
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.common.utils.MD5
import com.zx.lib_net.RxHttpManager
import com.zx.lib_net.dialog.NetConstant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import stub.backend.AgentServer

/** The double-record screens against the back-end stand-in, agent02 (A1002) signed in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DoubleRecordTest {

    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostActivityFirst(compose)

    private lateinit var server: AgentServer
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        // A fresh server for each test, so changes such as a signed agent do not carry over.
        server = AgentServer().start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        BaseApp.appContext = app
        BaseUrlHelper.setPre(PreViewBean("local", server.apiUrl, server.webUrl, "本机"))
        RxHttpManager.init(app)
        val deadline = System.currentTimeMillis() + 5_000
        // The loop waits up to 5 s for NetConstant.BASE_URL to match the server; a login sent
        // before that would go to the previous address.
        while (NetConstant.BASE_URL != server.apiUrl && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // login is a suspend call, so it runs in runBlocking; its token is sent as a header on
        // every later request.
        RxHttpManager.setHeaders(runBlocking { LoginRepository.login("agent02", MD5.md5("Xyz67890")) }.token)
        DRSdk.initData("A1002", MutableStateFlow(false))
        WeOkHttpProvider.setPathEnv(server.faceUrl)
        // Both permissions are granted up front, so no permission prompt interrupts the
        // verification.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        // The audio source is static, so clearing it keeps this test's microphone out of the next
        // test.
        ShadowAudioRecord.clearSource()
        // Only noAnswerInTimeSaysTimedOut sets this property; clearing it restores the default
        // wait for the other tests.
        System.clearProperty("wbface.answerTimeoutMs")
        RxHttpManager.setHeaders()
        server.stop()
    }

    /**
     * !! fails the test at once if the server has no agent with this number.
     */
    private fun agent() = server.data.agentByNo("A1002")!!

    /** A home page with the double-record graph, then the prompt's onPreview. */
    private fun openPreview() {
        compose.setContent {
            // rememberNavController returns the same controller across recompositions, so nav
            // stays valid for later navigation.
            nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") { Text("home") }
                drSdkGraph(nav, MutableStateFlow(false))
            }
        }
        // Navigation waits for the first composition, when the controller has its graph.
        compose.runOnIdle { nav.navigate(DRRoute.Preview.route) }
        // The agent-name line shows that the preview has loaded server data before any assertion
        // runs.
        waitForText("代理商：${agent().agentName}")
    }

    /**
     * Polls until a node with exactly this text exists; waitUntil throws once the timeout passes.
     */
    private fun waitForText(text: String, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun previewShowsTheAgentsSignData() {
        openPreview()
        compose.onNodeWithText("协议签署：未签署").assertExists()
        compose.onNodeWithText("刷脸认证：未认证").assertExists()
        compose.onNodeWithText("请先完成电子签名").assertExists()
        // The preview request must carry the agent number as a query parameter.
        assertTrue(server.calls.any { it.path.endsWith("signPre") && it.q("agentNo") == "A1002" })
    }

    @Test
    fun aDrawnSignatureIsUploadedAndShownOnThePreview() {
        openPreview()
        compose.onNodeWithText("点击此处签名").performClick()
        compose.onNodeWithText("确定").performClick()      // nothing drawn yet: nothing sent
        // The stroke starts 200 px left of centre and zigzags 300 px right in three moves, leaving
        // a visible line on the pad.
        compose.onNodeWithTag("signPad").performTouchInput {
            down(center - androidx.compose.ui.geometry.Offset(200f, 0f))
            moveBy(androidx.compose.ui.geometry.Offset(100f, 40f))
            moveBy(androidx.compose.ui.geometry.Offset(100f, -40f))
            moveBy(androidx.compose.ui.geometry.Offset(100f, 40f))
            up()
        }
        compose.onNodeWithText("确定").performClick()
        waitForText("协议签署：已签署")
        // Exactly one saveSign call, which shows the earlier confirm with an empty pad sent
        // nothing.
        assertEquals(1, server.calls.count { it.path.endsWith("saveSign") })
        compose.onNodeWithText("开始认证").assertExists()
        assertTrue(compose.onAllNodesWithContentDescription("手签").fetchSemanticsNodes().isNotEmpty())
        // the uploaded PNG holds the stroke: dark pixels on white
        val png = java.util.Base64.getDecoder().decode(agent().signData)
        val bmp = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.size)
        var dark = 0
        // Samples every second pixel in both directions. Infix and binds tighter than <, so the
        // low byte of the ARGB int (blue) is compared with 0x80. More than 20 dark samples means a
        // stroke was drawn.
        for (x in 0 until bmp.width step 2) for (y in 0 until bmp.height step 2)
            if (bmp.getPixel(x, y) and 0xFF < 0x80) dark++
        assertTrue("dark pixels: $dark", dark > 20)
    }

    /** The microphone: loudSpeechReads reads of a loud tone, then silence, at about real time. */
    private fun microphone(loudSpeechReads: Int) {
        // Counts reads across calls, so the loud part ends after loudSpeechReads reads.
        var reads = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Sleeping 20 ms per read paces capture close to real time instead of running flat
                // out.
                Thread.sleep(20)
                // The first loudSpeechReads reads are loud and every later read is silent; with 0,
                // every read is silent.
                val loud = reads++ < loudSpeechReads
                for (i in 0 until sizeInBytes / 2) {
                    // 16-bit samples of a 440 Hz sine at amplitude 8000 for a 16 kHz rate; i
                    // restarts at 0 on each read.
                    val v = if (loud) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)).toInt() else 0
                    // Little-endian: the low byte comes first, then the high byte.
                    audioData[offsetInBytes + 2 * i] = v.toByte()
                    audioData[offsetInBytes + 2 * i + 1] = (v shr 8).toByte()
                }
                // Reports that the whole requested size was filled.
                return sizeInBytes
            }
        })
    }

    /** Signed already; opens the preview with a camera attached and starts the verification. */
    private fun startVerification() {
        // Marks the agent as signed on the server, so the preview offers verification instead of
        // the signature step.
        agent().sign = true
        agent().signTime = "2024-03-05 14:30:00"
        agent().signData = "iVBORw0KGgo="
        // Each frame is 64*48*3/2 = 4608 bytes, every byte set to 16.
        WbCamera.attach(WbCamera(64, 48, 90, 10) { ByteArray(64 * 48 * 3 / 2) { 16 } })
        openPreview()
        // The preview builds the displayed signing date from signTime set above.
        compose.onNodeWithText("签约日期：2024年03月05日").assertExists()
        compose.onNodeWithText("开始认证").performClick()
    }

    private fun waitForToast(text: String) =
        compose.waitUntil(30_000) {
            // the face SDK's callbacks are posted to the main looper from its worker threads
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // Compares only the newest toast, so the expected text must be the last one shown.
            ShadowToast.getTextOfLatestToast() == text
        }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text; it returns the
     * first match, or null.
     */
    private fun findText(v: View, text: String): TextView? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun anAnsweredWillCheckIsSentBackAndThePreviewCloses() {
        // 30 loud reads at about 20 ms each give roughly 0.6 s of tone before silence, which
        // serves as the spoken answer.
        microphone(loudSpeechReads = 30)
        startVerification()
        waitForToast("双录认证成功")
        // On success the preview pops and the home destination shows again.
        waitForText("home")
        assertTrue(agent().face)
        // The result request carries the agent number in its JSON body.
        assertTrue(server.calls.any { it.path.endsWith("getWillFaceEResult") && it.j("agentNo") == "A1002" })
    }

    @Test
    fun cancellingTheWillPageSaysSoAndStays() {
        microphone(loudSpeechReads = 0)
        startVerification()
        // The cancel button lives in the view hierarchy under android.R.id.content rather than the
        // Compose tree, so it is looked up again each time.
        val content = { compose.activity.findViewById<ViewGroup>(android.R.id.content)!! }
        compose.waitUntil(15_000) { findText(content(), "取消") != null }
        // View clicks have to run on the UI thread.
        compose.runOnUiThread { findText(content(), "取消")!!.performClick() }
        waitForToast("身份识别已取消")
        // After a cancel the preview stays, and verification can be started again.
        compose.onNodeWithText("开始认证").assertExists()
        // A cancelled check must not ask the server for a result.
        assertTrue(server.calls.none { it.path.endsWith("getWillFaceEResult") })
    }

    @Test
    fun noAnswerInTimeSaysTimedOut() {
        // Shortens the answer wait to 1 s so that the silent microphone times out quickly;
        // tearDown clears it.
        System.setProperty("wbface.answerTimeoutMs", "1000")
        microphone(loudSpeechReads = 0)
        startVerification()
        waitForToast("身份识别已超时")
        assertTrue(server.calls.none { it.path.endsWith("getWillFaceEResult") })
    }
}
