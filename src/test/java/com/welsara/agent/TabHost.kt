/*
 * Base class for Compose UI tests that run app screens against a local AgentServer. Before each
 * test it starts the server, points the app's base URL at it, and waits until NetConstant.BASE_URL
 * reflects the change. host then sets the content inside initBase, with a NavHost that the
 * subclass fills. The helpers pump the main looper and Compose so that background network work and
 * delayed posts can finish before assertions run.
 */
package com.welsara.agent

import com.zx.hostActivityFirst
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import java.time.Instant
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import com.welsara.agent.login.repository.LoginRepository
import com.zx.base.BaseApp
import com.zx.common.tansVisible
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.common.appNavController
import com.zx.common.initBase
import com.zx.common.user.setUser
import com.zx.common.utils.BrandDataUtils
import com.zx.common.utils.MD5
import com.zx.common.vm.BrandTypeVM
import com.zx.lib_net.RxHttpManager
import com.zx.lib_net.dialog.NetConstant
import com.zx.lib_web.WebRoute
import com.zx.permission_interception.PopUpBox
import java.net.URLDecoder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf
import stub.backend.AgentServer

/**
 * The tabs as the app joins them: initBase (brand data from the back-end, appNavController) around a
 * NavHost with the tab's graph, the web route and a login route, and the PopUpBox; logged in first
 * through the back-end stand-in.
 */
abstract class TabHost {
    val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = hostActivityFirst(compose)

    lateinit var server: AgentServer
    /**
     * Assigned during composition in host, so route and webUrl throw until host has run.
     */
    lateinit var nav: NavHostController

    @Before
    fun startServer() {
        server = AgentServer().start()
        // android.icu's Calendar reads the scheduler's clock: set it to the real date the server counts from
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        // The context is set first because each init below receives BaseApp.appContext.
        BaseApp.appContext = ApplicationProvider.getApplicationContext<Application>()
        BrandDataUtils.init(BaseApp.appContext, "brand_data.json")
        BaseUrlHelper.setPre(PreViewBean("local", server.apiUrl, server.webUrl, "本机"))
        RxHttpManager.init(BaseApp.appContext)
        // BASE_URL may follow the new setting asynchronously, so this polls every 10 ms for up to
        // 5 s. On timeout it goes on without failing, with whatever BASE_URL then holds.
        val deadline = System.currentTimeMillis() + 5_000
        while (NetConstant.BASE_URL != server.apiUrl && System.currentTimeMillis() < deadline) Thread.sleep(10)
        RxHttpManager.tokenExpired.value = ""
        // PrefUtils keeps the SharedPreferences of the first test's app: the amounts start shown
        tansVisible = true
    }

    @After
    fun stopServer() {
        RxHttpManager.setHeaders()
        server.stop()
    }

    /** The app's account login: MD5 of the password, then the user stored (which sets the token header). */
    fun login(name: String = "agent01", pwd: String = "Abc12345") = runBlocking {
        // runBlocking holds the test thread until the login call returns. pwd is overwritten with
        // the hash before setUser, so the stored user keeps the MD5 value.
        LoginRepository.login(name, MD5.md5(pwd), "account").apply { this.pwd = MD5.md5(pwd) }.setUser()
    }

    fun host(start: String, graph: NavGraphBuilder.() -> Unit) {
        compose.setContent {
            initBase(BrandTypeVM(lightColorScheme()), lightColorScheme()) {
                nav = appNavController.current
                NavHost(nav, startDestination = start) {
                    composable(LOGIN) { Text(LOGIN) }
                    composable(WebRoute.Web.route + "/{url}") { Text("web:" + URLDecoder.decode(it.arguments?.getString("url"), "UTF-8")) }
                    graph()
                }
                PopUpBox()
            }
        }
        // Lets the first composition and its posted work run before host returns.
        settle()
    }

    fun settle() {
        // Advances the paused main looper 50 ms at a time, three times, so posts delayed up to 150
        // ms run, then waits for Compose to go idle.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        compose.waitForIdle()
    }

    fun await(what: String, done: () -> Boolean) {
        // Polls for up to 20 s. Each round sleeps 10 ms of real time for background threads,
        // advances the main looper 200 ms for delayed posts, and lets Compose recompose.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) {
                "timed out waiting for $what; shown: " + compose.onAllNodes(hasText("", substring = true), true)
                    .fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.Text) } +
                    "; calls: " + server.calls.map { it.path + (it.json ?: "") }
            }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.waitForIdle()
        }
    }

    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    fun awaitText(text: String) = await(text) { shown(text) }
    fun click(text: String) {
        // performScrollTo fails when the node has no scrollable parent, so runCatching lets such a
        // node be clicked where it is.
        compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
        settle()
    }
    fun clickIcon(desc: String) { compose.onNodeWithContentDescription(desc, useUnmergedTree = true).apply { runCatching { performScrollTo() } }.performClick(); settle() }
    /**
     * Null when nothing is on the back stack.
     */
    fun route() = nav.currentBackStackEntry?.destination?.route
    fun webUrl() = nav.currentBackStackEntry?.arguments?.getString("url")?.let { URLDecoder.decode(it, "UTF-8") }

    companion object {
        const val LOGIN = "login"
    }
}
