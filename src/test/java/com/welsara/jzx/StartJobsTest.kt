package com.welsara.jzx

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.jiguang.api.utils.JCollectionAuth
import com.jh.app.common.WX_APP_ID
import com.jh.app.common.screen.isAgree
import com.jh.app.common.vm.launchKey
import com.welsara.agent.login.repository.LoginRepository
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.common.ktx.launch
import com.zx.common.user.setUser
import com.zx.common.utils.DataStoreUtils
import com.zx.common.utils.MD5
import com.zx.common.vm.BaseViewModel
import com.zx.lib_net.RxHttpManager
import com.zx.other_sdk.WeChatShareUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxhttp.toAwaitResponse
import rxhttp.wrapper.param.RxHttp
import stub.backend.AgentServer

/** The start jobs, each through the launcher Activity the manifest names, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: AgentServer
    /**
     * Null until launch runs; launch and tearDown both close it, so at most one launched activity
     * stays open.
     */
    private var scenario: ActivityScenario<Activity>? = null
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        server = AgentServer().start()
        BaseUrlHelper.setPre(PreViewBean("local", server.apiUrl, server.webUrl, "本机"))
        // Each test starts with an empty store and without consent: no launch flag, no agreement,
        // no collection authorisation and no WeChat key. The first-launch assertions therefore
        // start from false and empty.
        DataStoreUtils.clearSync()
        isAgree = false
        JCollectionAuth.setAuth(app, false)
        WeChatShareUtils.key = ""
    }

    @After
    fun tearDown() {
        scenario?.close()
        server.stop()
    }

    /**
     * Closing any earlier scenario first leaves a single launcher activity; the intent is made
     * explicit with the one activity that answers MAIN/LAUNCHER.
     */
    private fun launch() {
        scenario?.close()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        scenario = ActivityScenario.launch(main.setClassName(info.packageName, info.name))
    }

    /**
     * Polls for nodes with the text for up to 10 s; waitUntil fails the test on timeout.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * True when no node with the text exists at this moment; it does not wait.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    // A stored user as the login leaves it: signed in at the back-end, agreement given earlier.
    private fun storeUser() = runBlocking {
        // The login call runs before any activity is launched, so the network client is
        // initialised here first.
        RxHttpManager.init(app)
        val user = LoginRepository.login("agent01", MD5.md5("Abc12345"))
        user.setUser()
        DataStoreUtils.saveBooleanData(launchKey, true)
        isAgree = true
        RxHttpManager.setHeaders()
        // the process starts again with what is stored
        (app as App).onCreate()
    }

    @Test
    fun firstLaunchPrivacyThenGuideEndsInLogin() {
        launch()
        waitFor("同意")
        // Nothing is agreed before 同意 is tapped. The tap sets isAgree, grants collection and
        // installs WX_APP_ID as the WeChat key.
        assertFalse(isAgree)
        compose.onNodeWithText("同意").performClick()
        assertTrue(isAgree)
        assertTrue(JCollectionAuth.isAuth())
        assertEquals(WX_APP_ID, WeChatShareUtils.key)
        // Each guide page is swiped left to reach the next; after these two swipes, the page with
        // 开始体验 appears.
        for (page in listOf("政策全公开 定价更透明", "终端免费兑 拿货更灵活")) {
            waitFor(page)
            compose.onNodeWithText(page).performTouchInput { swipeLeft() }
        }
        waitFor("开始体验")
        compose.onNodeWithText("开始体验").performClick()
        waitFor("立即登录")
        // Finishing the guide stores the launch flag, which is the state
        // secondLaunchGoesStraightToLogin starts from.
        assertTrue(runBlocking { DataStoreUtils.getData(launchKey, false).first() })
    }

    @Test
    fun secondLaunchGoesStraightToLogin() {
        // Sets the state a finished first launch leaves behind: consent given and the launch flag
        // stored.
        isAgree = true
        runBlocking { DataStoreUtils.saveBooleanData(launchKey, true) }
        launch()
        waitFor("立即登录")
        // Neither the privacy prompt nor the guide's last page appeared on this launch.
        assertTrue(gone("同意") && gone("开始体验"))
    }

    @Test
    fun storedUserOpensMainAndTabsSwitch() {
        storeUser()
        launch()
        waitFor("我的")
        // Only selectable nodes are the tab items, so plain texts with the same words are ignored;
        // 首页 is the selected tab on arrival.
        compose.onNode(hasText("首页") and isSelectable()).assertIsSelected()
        compose.onNode(hasText("我的") and isSelectable()).performClick()
        compose.onNode(hasText("我的") and isSelectable()).assertIsSelected()
        assertTrue(gone("立即登录"))
        // a page opened from 我的: back returns to 我的
        compose.onNodeWithText("关于我们").performScrollTo().performClick()
        waitFor("客服电话")
        // Sends system back through the activity's dispatcher, as a back key would.
        scenario!!.onActivity { (it as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        waitFor("我的")
        compose.onNode(hasText("我的") and isSelectable()).assertIsSelected()
    }

    @Test
    fun expiredTokenSendsBackToLogin() {
        storeUser()
        launch()
        waitFor("我的")
        server.expireSessions()
        // any call now answers 98/"1001" (here the pop-up list, through the app's launch)
        BaseViewModel().launch({ RxHttp.get("agent/agentInfo/findPopFlame").toAwaitResponse<List<Any>>().await() })
        // The app's expired-token handling must end on the login screen, with the main tabs gone.
        waitFor("立即登录")
        assertTrue(gone("我的"))
    }
}
