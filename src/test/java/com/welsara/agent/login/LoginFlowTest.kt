/*
 * Drives the login screens under Robolectric against an AgentServer started for each test, inside
 * a NavHost wired the way the app wires loginGraph. setUp starts the server, points BaseUrlHelper
 * and RxHttpManager at it, then polls until NetConstant.BASE_URL follows; tearDown undoes the SIM
 * and build flavor that single tests change, and stops the server. Each test builds its UI through
 * start or its own setContent and then interacts through the helpers. settle and await pump the
 * main looper and Compose between steps. Results are read from toasts, from the server's recorded
 * calls and from the user that getUser returns.
 */
package com.welsara.agent.login

import com.zx.hostActivityFirst
import android.app.Application
import android.os.Looper
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click as tap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.rich.oauth.core.Carrier
import com.welsara.agent.login.repository.LoginRepository
import com.welsara.agent.login.ui.screen.setRememberUser
import com.zx.base.BaseApp
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.common.CommonApp
import com.zx.common.appNavController
import com.zx.common.user.getUser
import com.zx.common.user.setUser
import com.zx.common.utils.BrandDataUtils
import com.zx.common.utils.MD5
import com.zx.common.vm.BrandTypeVM
import com.zx.lib_net.RxHttpManager
import com.zx.lib_net.dialog.NetConstant
import java.time.Duration
import kotlinx.coroutines.launch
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.AgentServer

/** The login screens as AppNavigation joins them (loginGraph on a NavHost), against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class, qualifiers = "w411dp-h891dp")
class LoginFlowTest {
    /**
     * Not annotated as a rule itself: JUnit reaches it only through the chain below, so it must
     * not also be registered on its own.
     */
    private val compose = createComposeRule()

    /**
     * The chain that hostActivityFirst builds around compose is the only rule of this class.
     */
    @get:Rule
    val rules: RuleChain = hostActivityFirst(compose)

    /**
     * Each test's server starts in setUp; its apiUrl and webUrl feed the PreViewBean below and the
     * expectations of several tests.
     */
    private lateinit var server: AgentServer
    /**
     * Kept so that environmentPickerSwitchesBothBaseUrls can put this entry next to another one in
     * BaseUrlHelper.preList.
     */
    private lateinit var local: PreViewBean
    /**
     * Assigned inside setContent, so it is valid only after start or a test's own setContent has
     * run.
     */
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        // start returns the server itself, so it can be assigned in one step.
        server = AgentServer().start()
        // Set before BrandDataUtils.init and RxHttpManager.init, which are both handed this
        // context.
        BaseApp.appContext = ApplicationProvider.getApplicationContext<Application>()
        BrandDataUtils.init(BaseApp.appContext, "brand_data.json")
        local = PreViewBean("local", server.apiUrl, server.webUrl, "本机")
        BaseUrlHelper.setPre(local)
        RxHttpManager.init(BaseApp.appContext)
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 10 ms for up to 5 s until the network layer reports the server's URL. On
        // timeout the loop just ends, and the first request shows the mismatch.
        while (NetConstant.BASE_URL != server.apiUrl && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @After
    fun tearDown() {
        // Clears the SIM that the one-key test installs, so a later test's login page does not see
        // a carrier number.
        Carrier.setSim(null, null)
        // environmentPickerSwitchesBothBaseUrls switches the flavor to beta. Restoring prod keeps
        // that from carrying over to later tests.
        BaseApp.BUILD_FLAVOR = "prod"
        server.stop()
    }

    /** AppNavigation's host: Main/{route} and loginGraph with its loginSuccess (first-login check) and logout. */
    private fun start(startRoute: String = LoginRoute.Login.route) {
        compose.setContent {
            // rememberNavController returns the same controller on recomposition, so nav keeps
            // pointing at the controller the host uses.
            nav = rememberNavController()
            val scope = rememberCoroutineScope()
            val owner = LocalLifecycleOwner.current
            CompositionLocalProvider(appNavController provides nav) {
                NavHost(nav, startDestination = startRoute) {
                    // A placeholder main screen whose only content is its route text. Tests await
                    // the text Main/0 to know that the login finished.
                    composable("Main/{route}") { Text("Main/" + it.arguments?.getString("route")) }
                    // The loginSuccess callback: it runs in the composition's scope because
                    // getUser suspends. With no stored user, nothing happens.
                    loginGraph({
                        scope.launch {
                            getUser()?.let { user ->
                                LoginResetPsdUtils.netFirstLoginResetPsd(owner) { isFirstLogin, url ->
                                    nav.navigate("Main/0") { popUpTo(LoginRoute.Login.route) }
                                    // Only a first login that comes with a non-empty url stacks
                                    // the reset page on top of Main/0. Example: agent03 with the
                                    // default password ends on ResetPwd/agent03/<url>.
                                    if (isFirstLogin && url?.isNotEmpty() == true) {
                                        nav.navigate(LoginRoute.ResetPwd.route + "/${user.username}/$url")
                                    }
                                }
                            }
                        }
                    }, { nav.navigate(LoginRoute.Login.route) { popUpTo(0) } }, BrandTypeVM(lightColorScheme()))
                }
            }
        }
        // Lets the first composition and any launched loads run before the test looks at the
        // screen.
        settle()
    }

    private fun settle() {
        // Each round advances the paused main looper by 50 ms and runs the tasks due by then.
        // Three rounds cover short delays, and waitForIdle then lets Compose finish recomposing.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        compose.waitForIdle()
    }

    /**
     * Polls until done is true, failing with an IllegalStateException after 20 s. Each round
     * sleeps 10 ms so the server threads can answer, advances the main looper by 200 ms, and waits
     * for Compose.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.waitForIdle()
        }
    }

    /**
     * hasText-based lookup: a node counts when its text or its editable text equals text exactly.
     * This is why a filled-in field, as at the end of the first test, is found too.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun awaitText(text: String) = await(text) { shown(text) }
    /**
     * The i-th node with a set-text action, in tree order. On these pages 0 is the account or
     * phone field and 1 the password or code field.
     */
    private fun field(i: Int): SemanticsNodeInteraction = compose.onAllNodes(hasSetTextAction())[i]
    /**
     * onNodeWithText fails unless exactly one node carries the text, so labels used here must be
     * unique on screen.
     */
    private fun click(text: String) { compose.onNodeWithText(text).performClick(); settle() }
    /** The agreement check box (the row's left end; its middle holds the agreement links). */
    private fun agree() {
        // Taps 5 px from the row's left edge at its vertical middle, away from the links in the
        // middle of the row.
        compose.onNodeWithText("我已阅读并同意").performTouchInput { tap(Offset(5f, centerY)) }
        settle()
    }
    /**
     * Null until any toast has been shown. Otherwise it is the text of the latest toast, which may
     * come from an earlier step.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    /**
     * Counts every recorded request whose path contains appLogin, including failed ones.
     */
    private fun loginCalls() = server.calls.count { it.path.contains("appLogin") }
    private fun md5(s: String) = MD5.md5(s)

    @Test
    fun accountLoginRefusesEmptyInputShowsServerMessageThenLandsOnMainAndRemembersAccount() {
        start()
        click("立即登录")
        // The empty account is refused before any request, as the zero count below confirms.
        assertEquals("请输入账号", toast())
        field(0).performTextInput("agent01"); settle()
        click("立即登录")
        assertEquals("请输入密码", toast())
        assertEquals(0, loginCalls())

        // Agreement and remember-account are set before the first request that reaches the server.
        agree()
        click("记住账号")
        field(1).performTextInput("wrong123"); settle()
        click("立即登录")
        await("server message") { toast() == "账号或密码错误" }

        // Clearing first, because performTextInput would append to the wrong password.
        field(1).performTextClearance()
        field(1).performTextInput("Abc12345")
        settle()
        click("立即登录")
        awaitText("Main/0")

        // next start of the login page: the remembered account is filled in
        compose.runOnIdle { nav.navigate(LoginRoute.Login.route) { popUpTo(0) } }
        await("remembered account") { shown("agent01") }
    }

    @Test
    fun phoneLoginWithImageAndSmsCodeThenFirstLoginResetsTheDefaultPassword() {
        start()
        click("手机登录")
        agree()
        field(0).performTextInput("13800000003"); settle()
        click("获取验证码")
        // The server records the captcha it generated for the number. The test types that text
        // into the image-code dialog.
        await("captcha") { server.captchaText("13800000003") != null }
        compose.onNode(hasTestTag("imageCodeInput")).performTextInput(server.captchaText("13800000003")!!)
        settle()
        click("确定")
        await("sms") { server.lastSmsCode("13800000003") != null }
        field(1).performTextInput(server.lastSmsCode("13800000003")!!); settle()
        click("立即登录")
        // A phone login leads to the account page before Main/0, here showing agent03.
        awaitText("登录账号")
        assertTrue(shown("agent03"))
        click("登录")
        // first login with the default password: Main/0, then the reset page on top
        awaitText("修改默认密码")
        field(0).performTextInput("New54321")
        field(1).performTextInput("New54321"); settle()
        click("确定")
        awaitText("Main/0")
        // Logging in again straight through LoginRepository proves that the server now accepts the
        // new hash and no longer marks agent03 as a first login.
        runBlocking {
            assertEquals("A1003", LoginRepository.login("agent03", md5("New54321"), "account").agentNo)
            assertEquals("0", LoginRepository.login("agent03", md5("New54321"), "account").firstLogin)
        }
    }

    @Test
    fun oneKeyLoginThroughTheCarrierGoesThroughTheAccountListOfAPhoneWithSeveralAccounts() {
        // With a SIM number and a URL set, the login page can run its pre-login and offer the
        // local number.
        Carrier.setSim("13800000001", server.apiUrl + "/")
        start()
        await("pre-login") { shown("本机号码") }
        agree()
        click("本机号码")
        // The carrier's authorization page is a platform Dialog, so it is reached through
        // ShadowDialog and not through Compose.
        await("auth page") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val views = ShadowDialog.getLatestDialog().window!!.decorView.descendants()
        (views.single { it is CheckBox } as CheckBox).isChecked = true
        // CheckBox extends Button, so the only plain Button left is the confirm button.
        views.single { it is Button && it !is CheckBox }.performClick()
        awaitText("选择登录账号")
        // 13800000001 has several accounts, so a list is shown. Choosing agent02 must store that
        // user with isPhoneLogin set.
        click("账号: agent02")
        awaitText("Main/0")
        val user = runBlocking { getUser()!! }
        assertEquals("agent02", user.username)
        assertTrue(user.isPhoneLogin)
    }

    @Test
    fun forgotPasswordSetsANewPasswordThatLogsInWhileTheOldOneFails() {
        start()
        // The phone number arrives as a query argument, so the page starts with it filled in.
        compose.runOnIdle { nav.navigate(LoginRoute.Forget.route + "?phone=13800000001") }
        settle()
        click("获取验证码")
        await("captcha") { server.captchaText("13800000001") != null }
        compose.onNode(hasTestTag("imageCodeInput")).performTextInput(server.captchaText("13800000001")!!)
        settle()
        click("确定")
        await("sms") { server.lastSmsCode("13800000001") != null }
        field(1).performTextInput(server.lastSmsCode("13800000001")!!); settle()
        click("下一步")
        awaitText("设置新密码")
        field(0).performTextInput("Fresh999")
        field(1).performTextInput("Fresh999"); settle()
        click("确定")
        await("saved") { toast() == "密码设置成功" }
        // single fails unless exactly one password-reset request was recorded.
        val reset = server.calls.single { it.path.endsWith("loseLoginPassword") }
        assertEquals(null to md5("Fresh999"), reset.q("newPassword") to reset.f("newPassword"))
        runBlocking {
            assertEquals("A1001", LoginRepository.login("agent01", md5("Fresh999"), "account").agentNo)
            // runCatching keeps the failure, whose message must be the server's own error text.
            val old = runCatching { LoginRepository.login("agent01", md5("Abc12345"), "account") }
            assertEquals("账号或密码错误", old.exceptionOrNull()?.message)
        }
    }

    @Test
    fun environmentPickerSwitchesBothBaseUrls() {
        // tearDown puts the flavor back to prod.
        BaseApp.BUILD_FLAVOR = "beta"
        val other = PreViewBean("other", "http://localhost:1/api", "http://localhost:1/h5/", "另一环境")
        // Two entries: the one setUp selected and a second one on port 1, which is only switched
        // to and never called.
        BaseUrlHelper.preList = listOf(local, other)
        start()
        // Tapping the current environment's label opens the picker, and choosing the other entry
        // must update both the API and the web base URL.
        click("本机")
        click("另一环境")
        assertEquals("http://localhost:1/api", BaseUrlHelper.baseNetUrlStr)
        assertEquals("http://localhost:1/h5/", BaseUrlHelper.webAgentBaseHost)
        assertTrue(shown("另一环境"))
    }

    @Test
    fun updateUserSwitchesToAStoredAccountAndLogsItInAgain() {
        runBlocking {
            for ((name, pwd) in listOf("agent01" to "Abc12345", "agent02" to "Xyz67890")) {
                // Each account is logged in for real, and its hash is kept as pwd before storing.
                // This gives the switch page two stored accounts that can log in again.
                LoginRepository.login(name, md5(pwd), "account").apply { this.pwd = md5(pwd) }.setUser()
            }
        }
        start(LoginRoute.UpdateUser.route)
        awaitText("agent01")
        // The name can appear on more than one node, so the first match is tapped.
        compose.onAllNodesWithText("agent01")[0].performClick(); settle()
        click("切换")
        awaitText("Main/0")
        assertEquals("agent01", runBlocking { getUser()!!.username })
    }

    @Test
    fun loginNavigationOpensTheLoginPageAndALoginReachesLoginSuccess() {
        var loggedIn = 0
        // Composes LoginNavigation directly instead of start, so loginSuccess only bumps the
        // counter.
        setRememberUser(false) // an earlier test's remembered account would fill the field
        compose.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(appNavController provides nav) { LoginNavigation { loggedIn++ } }
        }
        settle()
        agree()
        field(0).performTextInput("agent01")
        field(1).performTextInput("Abc12345"); settle()
        click("立即登录")
        // Exactly one call is expected: a second call would push loggedIn past 1, and await would
        // then time out.
        await("loginSuccess") { loggedIn == 1 }
        // the login screens' own navigation lands on this host
        compose.runOnIdle { nav.navigate(LoginRoute.Forget.route + "?phone=") }
        awaitText("下一步")
    }

    @Test
    fun theAccountFieldTakesATextKeyboardAndThePhoneFieldAPhoneKeypad() {
        start()
        // Focuses field 0 and finds the one view that reports itself as a text editor. Asking it
        // for an input connection fills info, whose class bits show which keyboard the field
        // requests.
        fun keyboard(): Int {
            field(0).performClick(); settle()
            val info = EditorInfo()
            compose.runOnIdle {
                (compose as AndroidComposeTestRule<*, *>).activity.window.decorView.descendants()
                    .single { it.onCheckIsTextEditor() }.onCreateInputConnection(info)
            }
            return info.inputType and InputType.TYPE_MASK_CLASS
        }
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard())
        click("手机登录")
        assertEquals(InputType.TYPE_CLASS_PHONE, keyboard())
    }

    /**
     * Pre-order list of this view and every view below it, this view first.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())
}
