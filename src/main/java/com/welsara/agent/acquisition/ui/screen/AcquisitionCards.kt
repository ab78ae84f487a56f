/*
 * Draws the acquisition dashboard cards. Each public item collects one flow from AcquisitionVM,
 * turns its fields into name and value string pairs, and hands them to the private FigureCard,
 * which lays them out three per row under a title. A card given a click action opens an H5 page
 * through WebSdk with the current navController. A card given a tip shows a question icon that
 * runs it. Each collectAsState call recomposes its card when the view model emits, so the figures
 * follow the flows with no further wiring.
 */
package com.welsara.agent.acquisition.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welsara.agent.acquisition.R
import com.welsara.agent.acquisition.vm.AcquisitionVM
import com.zx.base.ktx.clickableNotBg
import com.zx.common.appNavController
import com.zx.common.repository.H5Path
import com.zx.common.theme.pingFangFamily
import com.zx.lib_web.WebSdk

/**
 * A card: title, the optional tip icon, and the figures three to a row.
 */
@Composable
private fun FigureCard(
    title: String,
    figures: List<Pair<String, String>>,
    tip: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // The 12dp horizontal padding comes before the background, so it is a margin outside the white
    // card; the click area and the inner 16dp padding sit inside it. The click modifier is added
    // only when onClick is non-null.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .then(if (onClick != null) Modifier.clickableNotBg { onClick() } else Modifier)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = pingFangFamily,
                color = MaterialTheme.colorScheme.secondary
            )
            // The icon has its own click handler that runs tip, separate from the card's onClick.
            tip?.let {
                Spacer(modifier = Modifier.width(4.dp))
                Image(
                    painter = painterResource(R.mipmap.question),
                    contentDescription = title + "说明",
                    modifier = Modifier.size(14.dp).clickableNotBg { it() }
                )
            }
        }
        // Figures go three to a row in list order; with five figures the rows hold 3 and 2.
        figures.chunked(3).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth()) {
                row.forEach { (name, value) ->
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = value, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.secondary)
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(text = name, fontSize = 12.sp, color = MaterialTheme.colorScheme.tertiary)
                    }
                }
                // Pads a short row with weighted spacers so each cell keeps a third of the width;
                // a row of 2 gets one spacer and a full row gets none.
                repeat(3 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

/** 业绩: the totals up to yesterday. */
@Composable
fun PerformanceItem(vm: AcquisitionVM, tip: () -> Unit) {
    // The card redraws whenever vm.data emits; counts are shown through toString with no
    // formatting.
    val data = vm.data.collectAsState().value
    FigureCard(
        "业绩概览", listOf(
            "商户总数" to data.custCnt.toString(),
            "激活商户" to data.actCustCnt.toString(),
            "终端总数" to data.posCnt.toString(),
            "绑定终端" to data.bindPosCnt.toString(),
            "未激活终端" to data.unActPosCnt.toString(),
            "团队人数" to data.teamCnt.toString(),
        ), tip
    )
}

/** 新增: what was added yesterday. */
@Composable
fun NewlyItem(vm: AcquisitionVM, tip: () -> Unit) {
    val data = vm.data.collectAsState().value
    // The card is drawn with neither a tip icon nor a click action.
    FigureCard(
        "昨日新增", listOf(
            "新增商户" to data.newCustCnt.toString(),
            "新增激活" to data.newActiveCustCnt.toString(),
            "新增绑定" to data.newBindPosCnt.toString(),
            "新增团队" to data.newTeamCnt.toString(),
            "新增流量卡" to data.newFlowCardCnt.toString(),
        )
    )
}

/** 激活: terminals not yet activated or falsely activated, with their countdowns; opens the countdown page. */
@Composable
fun ActivateItem(vm: AcquisitionVM, tip: () -> Unit) {
    // Reads vm.countDown rather than vm.data, so the unactivated count here comes from that flow
    // and can differ from the one in PerformanceItem.
    val data = vm.countDown.collectAsState().value
    val navController = appNavController.current
    FigureCard(
        "激活考核", listOf(
            "未激活终端" to data.unActPosCnt.toString(),
            "激活倒计时(天)" to data.noActCountdown.toString(),
            "虚假激活" to data.falseActCustCnt.toString(),
            "虚假激活倒计时(天)" to data.falseActAountdown.toString(),
        ), tip
    ) { WebSdk.startWeb(navController, H5Path.AGENT_H5_COUNT_DOWN) }
}

/** 欠款: the remaining deductions; opens the debt page. */
@Composable
fun DebtItem(vm: AcquisitionVM) {
    // While newDebt holds null the composable returns before drawing, so no debt card appears. The
    // amounts are already strings and go in as they are.
    val data = vm.newDebt.collectAsState().value ?: return
    val navController = appNavController.current
    FigureCard(
        "终端扣款", listOf(
            "待扣总额" to data.chainRemainderTotalAmount,
            "本级待扣" to data.currentRemainderAmount,
            "下级待扣" to data.lowerRemainderAmount,
            "已计划" to data.remainderAmount,
            "未计划" to data.unTransferPlanAmount,
        )
    ) { WebSdk.startWeb(navController, H5Path.AGENT_H5_DEBT_NEW) }
}

/** 采购: terminals ordered up to today; opens the order page. */
@Composable
fun PurchaseItem(vm: AcquisitionVM, tip: () -> Unit) {
    // Tapping anywhere on the card opens the shop detail page; the tip icon runs tip instead.
    val data = vm.purchase.collectAsState().value
    val navController = appNavController.current
    FigureCard(
        "采购订单", listOf(
            "申请终端" to data.applyTerminalTotal.toString(),
            "待发货" to data.notShippingTotal.toString(),
            "订单数" to data.orderCount.toString(),
        ), tip
    ) { WebSdk.startWeb(navController, H5Path.AGENT_H5_SHOP_DETAIL) }
}
