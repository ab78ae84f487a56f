/*
 * Runs a carrier one-key login against a local HTTP server that issues tokens and records each one
 * in issued. setUp starts the server on a free loopback port and initialises RichAuth with a plain
 * activity. Each test sets the simulated SIM through Carrier.setSim, and tearDown resets it. The
 * login test works the auth dialog's views directly: an unchecked tap must only report the
 * checkbox and reach no server, and a checked tap must return the very token the server issued.
 * await runs the main looper until a condition holds or 10 s pass.
 */
package rich

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.rich.oauth.callback.InitCallback
import com.rich.oauth.callback.PreLoginCallback
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.Carrier
import com.rich.oauth.core.RichAuth
import com.rich.oauth.core.UIConfigBuild
import com.rich.oauth.util.AuthConstants
import com.sun.net.httpserver.HttpServer
import com.welsara.agent.login.R
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Carrier one-key login through rich.LoginAuthManager, against a token service like the back-end stand-in's. */
@RunWith(RobolectricTestRunner::class)
class OneKeyLoginTest {

    private lateinit var server: HttpServer
    /**
     * Every token the server hands out, in order. Its size numbers the next token.
     */
    private val issued = mutableListOf<String>()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which the test reads back from server.address.
        // A backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/api/stub/carrierToken") { exchange ->
            val phone = JSONObject(exchange.requestBody.readBytes().decodeToString()).getString("phone")
            // Built from the phone and the count so far. For example, the first request for
            // 13800138000 yields tk-13800138000-0.
            val token = "tk-$phone-${issued.size}".also { issued += it }
            // The reply carries code 200 and nests the token under data.
            val body = JSONObject().put("code", 200).put("data", JSONObject().put("token", token)).toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var inited = false
        RichAuth.getInstance().init(activity, "300011", object : InitCallback {
            override fun onInitSuccess() { inited = true }
            override fun onInitFailure(errorMsg: String) {}
        })
        // init must report success before it returns; the flag is checked straight after the call.
        assertTrue(inited)
    }

    @After
    fun tearDown() {
        server.stop(0)
        // Clearing the SIM keeps the next test, such as the no-SIM pre-login, from seeing a
        // number.
        Carrier.setSim(null, null)
    }

    @Test
    fun loginTapWithTheAgreementCheckedHandsOverTheTokenTheBackEndIssued() {
        // The SIM's base URL points at this server, where the token context lives under /api/.
        Carrier.setSim("13800138000", "http://${server.address.hostString}:${server.address.port}/api/")
        // The agreement starts unchecked, and an unchecked tap shakes. The page opens as a dialog
        // window, which is why it is found through ShadowDialog.
        val config = UIConfigBuild.Builder()
            .setAuthContentView(LayoutInflater.from(activity).inflate(R.layout.oauth_root_view2, null))
            .setLoginBtnBg(R.drawable.selector_button_cucc)
            .setProtocolSelected(false)
            .setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_SHAKE)
            .setAuthPageWindowMode(true).setAuthPageWindowThemeId(R.style.loginDialog)
            .build()
        var token: String? = null
        var carrier: String? = null
        // Counts onCheckboxChecked calls. The test expects exactly one, from the tap made with the
        // agreement unchecked.
        var uncheckedTaps = 0
        RichAuth.getInstance().login(activity, object : TokenCallback {
            override fun onTokenSuccessResult(t: String?, c: String?) { token = t; carrier = c }
            override fun onTokenFailureResult(error: String?) = throw AssertionError(error)
            override fun onCheckboxChecked(context: Context?, jsonObj: JSONObject?) { uncheckedTaps++ }
            override fun onLoginClickComplete(context: Context?, jsonObj: JSONObject?) {}
            override fun onLoginClickStart(context: Context?, jsonObj: JSONObject?) {}
            override fun onCheckboxCheckedChange(checked: Boolean) {}
            override fun onAuthLoginListener(context: Context?) {}
            override fun onPressBackListener(context: Context?) {}
        }, config)
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val page = ShadowDialog.getLatestDialog()
        val views = page.window!!.decorView.descendants()
        // The number shows masked: 13800138000 keeps its first three and last four digits, giving
        // 138****8000.
        assertTrue(views.any { it is TextView && it.text.toString() == "138****8000" })
        // CheckBox extends Button, so it is excluded to find the single login button.
        val login = views.single { it is Button && it !is CheckBox }

        login.performClick()
        // Plain idle rather than await: nothing should happen, so only pending main-thread work
        // runs before the checks.
        idle()
        assertEquals(1, uncheckedTaps)
        assertTrue(issued.isEmpty())

        (views.single { it is CheckBox } as CheckBox).isChecked = true
        login.performClick()
        await { token != null }
        assertEquals(issued.single(), token)
        assertEquals("1", carrier)
        assertFalse(page.isShowing)
    }

    @Test
    fun preLoginFailsOnAPhoneWithoutSim() {
        var failure: String? = null
        RichAuth.getInstance().preLogin(activity, object : PreLoginCallback {
            override fun onPreLoginSuccess() = throw AssertionError("pre-login without a SIM")
            override fun onPreLoginFailure(errorMsg: String?) { failure = errorMsg }
        })
        await { failure != null }
        // The failure text is JSON; only its resultCode is compared.
        assertEquals(200010, JSONObject(failure!!).getInt("resultCode"))
        assertNull(RichAuth.getInstance().getOperatorType(activity))
    }

    /**
     * Depth-first list with the view itself first. A view that is not a ViewGroup yields only
     * itself.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 5 ms and runs main-looper work between checks. The server answers on its own
     * thread, so sleeping lets its reply arrive. Past 10 s, check throws IllegalStateException
     * "timed out".
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            idle()
        }
    }
}
