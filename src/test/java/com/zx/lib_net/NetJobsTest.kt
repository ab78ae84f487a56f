/*
 * Tests the network layer against a local AgentServer. It covers login success and failure, the
 * token header and its expiry signal, and GET, JSON POST and form POST calls as the server
 * recorded them. setUp starts a new server, points BaseUrlHelper at it, initialises RxHttpManager
 * and waits up to 5 s for NetConstant.BASE_URL to match. It then empties tokenExpired, so a value
 * left by an earlier test cannot satisfy the expiry check.
 */
package com.zx.lib_net

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ApplicationProvider
import com.welsara.agent.login.repository.LoginRepository
import com.zx.base.BaseApp
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.common.utils.MD5
import com.zx.graph_code_dialog.repository.GraphRepository
import com.zx.lib_net.dialog.NetConstant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rxhttp.wrapper.exception.ParseException
import stub.backend.AgentServer

/** The network layer's jobs against the back-end stand-in, the app pointed at it by setPre. */
@RunWith(RobolectricTestRunner::class)
class NetJobsTest {

    private lateinit var server: AgentServer

    @Before
    fun setUp() {
        server = AgentServer().start()
        BaseApp.appContext = ApplicationProvider.getApplicationContext<Application>()
        BaseUrlHelper.setPre(PreViewBean("local", server.apiUrl, server.webUrl, "本机"))
        RxHttpManager.init(BaseApp.appContext)
        // NetConstant follows BaseUrlHelper from a collector coroutine
        val deadline = System.currentTimeMillis() + 5_000
        // If the deadline passes, the loop just stops and later calls still go to the old URL,
        // failing the test there.
        while (NetConstant.BASE_URL != server.apiUrl && System.currentTimeMillis() < deadline) Thread.sleep(10)
        RxHttpManager.tokenExpired.value = ""
    }

    @After
    fun tearDown() {
        RxHttpManager.setHeaders()
        server.stop()
    }

    @Test
    fun loginGivesTheAgentAndAWrongPasswordTheServerMessage() = runBlocking {
        val agent = LoginRepository.login("agent01", MD5.md5("Abc12345"))
        assertEquals("A1001", agent.agentNo)
        assertFalse(agent.token.isEmpty())

        // A wrong password makes login throw ParseException carrying the server's message. The
        // inner runBlocking is needed because assertThrows takes a plain lambda, not a suspend
        // one.
        val e = assertThrows(ParseException::class.java) { runBlocking { LoginRepository.login("agent01", MD5.md5("nope")) } }
        assertEquals("账号或密码错误", e.message)
    }

    @Test
    fun theTokenGoesOnEachCallAndItsExpiryReachesTokenExpired() {
        val token = runBlocking { LoginRepository.login("agent01", MD5.md5("Abc12345")) }.token
        RxHttpManager.setHeaders(token)
        // Any authenticated call works here; the server records the token header it received.
        runBlocking { GraphRepository.getCaptchaCode() }
        assertEquals(token, server.calls.last().token)

        // From now on the server treats the issued token as expired.
        server.expireSessions()
        // launch runs the call in the ViewModel's scope rather than the test's, so the test polls
        // tokenExpired instead of catching an exception.
        object : ViewModel() {}.launch({ GraphRepository.getCaptchaCode() })
        val deadline = System.currentTimeMillis() + 10_000
        while (RxHttpManager.tokenExpired.value.isEmpty() && System.currentTimeMillis() < deadline) {
            // Idling the main looper lets the expiry message posted from the network thread reach
            // tokenExpired.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("登录已过期，请重新登录", RxHttpManager.tokenExpired.value)
    }

    @Test
    fun getFormAndJsonCallsReachTheServerWithTheirParametersAndComeBackUnwrapped() = runBlocking {
        val phone = "13800000003"
        // GET with query: the captcha image for the phone
        val image = GraphRepository.getGraphicVerificationCode(phone)
        assertEquals(mapOf("phoneNo" to phone), server.calls.last().query)
        // No "code" key means the call returned the unwrapped image rather than the raw response
        // envelope.
        assertFalse(image.contains("\"code\""))
        // JSON POST: the captcha read from that image asks for an SMS
        val masked = GraphRepository.getCode(phone, server.captchaText(phone)!!, "LOGIN")
        assertEquals(phone, server.calls.last().j("phoneNo"))
        // The masked number keeps the first 3 and last 4 digits, for example 13800000003 becomes
        // 138****0003.
        assertEquals("138****0003", masked)
        assertNotNull(server.lastSmsCode(phone))
        // form POST
        val captcha = GraphRepository.getCaptcha("agent03", "LOGIN")
        // Form fields appear in the recorded call as a map, not as JSON.
        assertEquals(mapOf("username" to "agent03", "moduleType" to "LOGIN"), server.calls.last().form)
        assertFalse(captcha.picBase64Str.isEmpty())
        assertNotNull(server.captchaText("agent03"))
    }
}
