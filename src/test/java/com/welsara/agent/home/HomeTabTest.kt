package com.welsara.agent.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import coil.Coil
import com.welsara.agent.TabHost
import com.welsara.agent.home.vm.HomeVm
import com.zx.base.BaseApp
import com.zx.common.CommonApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stub.backend.AppVersion
import stub.backend.Trans

/** Issue 7: the home tab (homeGraph) after login, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class, qualifiers = "w375dp-h812dp")
class HomeTabTest : TabHost() {

    private fun openHome() {
        login()
        host(HomeRoute.Home.route) { homeGraph() }
        awaitText("商户管理")
    }

    /**
     * Returns the HomeVm the screen itself uses, because ViewModels are kept per back-stack entry.
     * It throws if the Home route is not on the back stack, so call it only after openHome().
     */
    private fun vm() = ViewModelProvider(nav.getBackStackEntry(HomeRoute.Home.route))[HomeVm::class.java]

    @Test
    fun homeShowsBannerStatisticsAndFunctionsAndPullToRefreshReloadsThem() {
        openHome()
        // agent01's seed: today's income 52.01 + 4.80, yesterday's 30.00
        awaitText("56.81")
        assertTrue(shown("30.00"))
        // SELF agent: JGGL is dropped; both policy modes keep FXGL
        listOf("商户管理", "待办事项", "返现管理", "积分商城").forEach { assertTrue(it, shown(it)) }
        assertFalse(shown("机构管理"))
        // the banner pager holds the back-end's home banners that are ON
        assertEquals(listOf("新春活动", "政策上新"), vm().bannerList.value.map { it.name })
        // the images the back-end names load (the first banner, the function icons); a tap on the banner opens its page
        val images = listOf("banner1", "f1", "f2", "f3", "f4").map { "${server.apiUrl}/files/img-$it.png" }
        // The test passes only once every listed URL is a key in Coil's memory cache. The `!!`
        // assumes the image loader was built with a memory cache.
        await("images") { Coil.imageLoader(BaseApp.appContext).memoryCache!!.keys.map { it.key }.containsAll(images) }
        val banners = vm().bannerList.value.map { server.webUrl + it.path }
        // Takes the banner pager to be the one node with a horizontal scroll range, searched in
        // the unmerged tree. onNode throws if a second horizontally scrolling node appears.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange), true).performTouchInput { click(center) }
        await("banner page") { webUrl() in banners }
        // Back to home before the pull, so the swipe lands on the home list and not on the web
        // page.
        compose.runOnIdle { nav.popBackStack() }

        // pull to refresh: a trade made meanwhile shows up
        server.data.transactions.add(Trans().apply { agentNo = "A1001"; policyCode = "P001"; daysAgo = 0; amount = 100.0; income = 1.19 })
        // Drags 700 px down from the node's top over 600 ms, which is far and slow enough to start
        // pull-to-refresh.
        compose.onNodeWithText("我的交易").performTouchInput { swipeDown(startY = top, endY = top + 700f, durationMillis = 600) }
        settle()
        // 56.81 + 1.19 of the new trade = 58.00.
        awaitText("58.00")
    }

    @Test
    fun theEyeHidesAndShowsTheAmountsAndTheChoiceSurvivesARestart() {
        openHome()
        awaitText("56.81")
        clickIcon("隐藏金额")
        assertFalse(shown("56.81"))
        assertTrue(shown("****"))
        // restart: a fresh home entry, a fresh HomeVm reading the stored choice
        compose.runOnIdle { nav.navigate(HomeRoute.Home.route) { popUpTo(0) } }
        awaitText("商户管理")
        assertTrue(shown("****"))
        clickIcon("显示金额")
        awaitText("56.81")
    }

    @Test
    fun thePolicyChoiceListsProfitAndCostPoliciesAndOpensCashbackForTheChosenOne() {
        openHome()
        click("返现管理")
        awaitText("请选择政策")
        assertTrue(shown("小星星分润政策"))
        assertTrue(shown("聚摘星成本政策"))
        click("聚摘星")
        click("确认")
        await("cashback page") { webUrl()?.endsWith("cashback?policyModel=COST") == true }
    }

    @Test
    fun aFunctionItemOpensItsPageAndOneWithoutUrlShowsTheToast() {
        openHome()
        click("积分商城")
        assertEquals("该功能火速开发中敬请期待", ShadowToast.getTextOfLatestToast())
        click("商户管理")
        await("merchant page") { webUrl() == server.webUrl + "merchant/list" }
    }

    @Test
    fun aNewerVersionShowsTheUpdatePopUpAndAnUnreadNoticeTheNoticePopUp() {
        server.data.versions.add(AppVersion().apply { version = "1.0.1"; content = "修复问题" })
        openHome()
        awaitText("发现新版本")
        assertTrue(shown("V1.0.1"))
        click("以后再说")
        // agent01 also has a falsely activated customer: that prompt comes before the notice
        awaitText("模拟交付提醒")
        click("稍后再说")
        awaitText("系统升级公告")
    }
}
