package com.welsara.agent.acquisition

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import com.welsara.agent.TabHost
import com.zx.common.CommonApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 8: the acquisition tab (acquisitionGraph) after login, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class, qualifiers = "w375dp-h812dp")
class AcquisitionTabTest : TabHost() {

    private fun texts(): List<String> {
        // The unmerged tree, so texts inside merged nodes are listed one by one, in order.
        fun walk(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() + n.children.flatMap { walk(it) }
        return compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { walk(it) }
    }

    /** The figures of the cards: each value stands right before its name. */
    private fun figures(vararg names: String) = texts().let { t -> names.map { t[t.indexOf(it) - 1] } }

    private fun openTab() {
        login()
        host(AcquisitionRoute.Acquisition.route) { acquisitionGraph() }
        // the activation and debt cards come with the last answer of the load, after the figures
        await("figures") { shown("订单数") && figures("商户总数") != listOf("0") && shown("激活倒计时(天)") && shown("待扣总额") }
    }

    @Test
    fun theTabShowsTheFiguresTheBackEndComputedForTheProfitPoliciesAndTheChosenPeriods() {
        openTab()
        // 小星星 (P001) up to yesterday: three merchants, two active, one terminal bound but not active
        assertEquals(listOf("3", "2", "3", "3", "1", "0"), figures("商户总数", "激活商户", "终端总数", "绑定终端", "未激活终端", "团队人数"))
        assertEquals(listOf("3", "2", "3", "1"), figures("新增商户", "新增激活", "新增绑定", "新增流量卡"))
        // the activation card: one terminal bound yesterday (30-day assessment), no false activation
        val t = texts()
        // "未激活终端" also appears among the overview figures; the activation card's is the later one,
        // hence lastIndexOf.
        assertEquals(listOf("1", "29", "0", "0"), listOf(t[t.lastIndexOf("未激活终端") - 1]) + figures("激活倒计时(天)", "虚假激活", "虚假激活倒计时(天)"))
        assertEquals(listOf("400.00", "400.00", "0.00", "400.00", "0.00"), figures("待扣总额", "本级待扣", "下级待扣", "已计划", "未计划"))
        // orders up to today: 5 unshipped today + 10 shipped three days ago
        assertEquals(listOf("15", "5", "2"), figures("申请终端", "待发货", "订单数"))
    }

    @Test
    fun switchingTheModeOrThePolicyReloadsForThatChoice() {
        openTab()
        // The mode switch reloads dimensionStatistics with policyCode P002.
        click("聚摘星")
        await("cost figures") { figures("申请终端") == listOf("20") }
        assertEquals(listOf("2", "1", "1", "0"), figures("商户总数", "激活商户", "绑定终端", "未激活终端"))
        assertEquals("P002", server.calls.last { it.j("url") == "/dimensionStatistics" }.j("policyCode"))
        click("小星星")
        await("profit figures") { figures("申请终端") == listOf("15") }
        // Calls are counted before the click, so the reload is seen even when the figures stay the
        // same.
        val before = server.calls.count { it.j("url") == "/dimensionStatistics" }
        click("小星星分润政策")
        await("reload") { server.calls.count { it.j("url") == "/dimensionStatistics" } > before }
        assertEquals("P001", server.calls.last { it.j("url") == "/dimensionStatistics" }.j("policyCode"))
    }

    @Test
    fun eachTipOpensAndClosesItsDialog() {
        openTab()
        // Each tip's icon description, mapped to the line its dialog shows.
        mapOf(
            "业绩概览说明" to "统计截至昨日的商户、终端与团队数据。",
            "激活考核说明" to "终端绑定后需在考核期内激活，倒计时为最近到期的天数。",
            "采购订单说明" to "统计截至今日的采购订单、申请终端与待发货终端数。",
        ).forEach { (tip, line) ->
            clickIcon(tip)
            awaitText(line)
            click("知道了")
            // After "知道了" the dialog is gone, so the next tip starts with none open.
            assertFalse(shown(line))
        }
    }
}
