/*
 * Checks the my tab after a login through TabHost. openMy hosts MyScreen at MY alongside myGraph's
 * pages, and both send a logout to LOGIN with the whole back stack cleared. Tests read balances,
 * levels and permission states from the screen, the opened web URLs from webUrl, and the logout
 * from the server's calls and the stored user.
 */
package com.welsara.agent.my

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import com.welsara.agent.TabHost
import com.zx.common.CommonApp
import com.zx.common.user.getUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stub.backend.AppVersion

/** Issue 9: the my tab as MainScreen shows it, with myGraph's pages, after login against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class, qualifiers = "w375dp-h812dp")
class MyTabTest : TabHost() {

    private fun openMy() {
        login()
        // MY is both the host's start route and the composable that shows MyScreen, so the tab
        // sits at the bottom of the stack, under myGraph's pages.
        host(MY) {
            composable(MY) { MyScreen { nav.navigate(LOGIN) { popUpTo(0) } } }
            myGraph { nav.navigate(LOGIN) { popUpTo(0) } }
        }
        // The tab's header text, awaited before any test taps an entry.
        awaitText("星光代理")
    }

    @Test
    fun theMyTabShowsTheAgentsNameBalanceAndLevel() {
        openMy()
        assertTrue(shown("A1001"))
        // cash 1500.00 - 300.00, integral 88.00; this month's profit trade below 10000: level V1
        awaitText("1200.00")
        assertTrue(shown("88.00"))
        awaitText("分润等级")
        assertTrue(shown("V1"))
        assertTrue(shown("成本等级"))
    }

    @Test
    fun aboutShowsTheInfoAndCheckVersionSaysNewestOrShowsTheUpdatePopUp() {
        openMy()
        click("关于我们")
        awaitText("400-800-1234")
        assertTrue(shown("聚摘星服务号"))
        click("检查更新")
        await("newest") { ShadowToast.getTextOfLatestToast() == "已经是最新版本" }
        server.data.versions.add(AppVersion().apply { version = "1.1.0"; content = "新功能" })
        // 600 ms is just past the 500 ms window, so the second tap counts.
        compose.mainClock.advanceTimeBy(600) // the entry takes one tap per 500 ms
        click("检查更新")
        awaitText("发现新版本")
        assertTrue(shown("V1.1.0"))
    }

    @Test
    fun thePolicyEntriesOpenTheirPagesAndSystemPermissionListsThePermissionsWithTheirState() {
        // Only the camera is granted, so the permission page must show exactly one enabled entry
        // and two entries that lead to settings.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        openMy()
        click("隐私政策")
        click("个人信息保护政策")
        await("policy page") { webUrl() == server.webUrl + "Policy?From=APP" }
        // Back to the tab before the next entry, which would otherwise not be on screen.
        compose.runOnIdle { nav.popBackStack() }
        settle()
        click("个人信息收集清单")
        await("agreement page") { webUrl() == server.webUrl + "Agreement" }

        // Navigates straight to the permission route instead of tapping an entry.
        compose.runOnIdle { nav.navigate(MyRoute.SysPermission.route) }
        awaitText("相机")
        // the manifest asks for camera, microphone and phone; only the camera is granted
        assertTrue(shown("麦克风") && shown("拨打电话"))
        assertEquals(1, compose.onAllNodesWithText("已开启").fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodesWithText("去设置").fetchSemanticsNodes().size)
    }

    @Test
    fun logoutReturnsToLoginAndARestartStaysLoggedOut() {
        openMy()
        awaitText("1200.00") // the page settled, so the tap lands on the entry
        click("退出登录")
        awaitText("确定退出登录吗？")
        click("确定")
        // The route must reach LOGIN, the server must have recorded a logout call, and no user may
        // remain stored.
        await("login route") { route() == LOGIN }
        assertTrue(server.calls.any { it.path.endsWith("agent/logout") })
        assertNull(runBlocking { getUser() })
    }

    companion object {
        /**
         * The route used both as the host's start and as MyScreen's composable.
         */
        const val MY = "my/tab"
    }
}
