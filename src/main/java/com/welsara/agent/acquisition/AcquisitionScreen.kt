/*
 * Reads every value from AcquisitionVM's state flows and sends each tap back to it as a call:
 * switchModeIndex, setIndex and setPolicyIndex from the chip rows, getData from the refresh icon
 * and from a pull. getPolicy runs when the screen enters composition. The three tip flags are
 * plain states of this screen, handed both to PullToRefreshContent and to the matching ATipDialog,
 * so both hold the same flag objects.
 */
package com.welsara.agent.acquisition

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welsara.agent.acquisition.dialog.ATipDialog
import com.welsara.agent.acquisition.ui.screen.PullToRefreshContent
import com.welsara.agent.acquisition.vm.AcquisitionVM
import com.zx.base.ktx.clickableNotBg

/**
 * 拓客概览: the policy mode (when the agent has both), the range tabs and the policies, then the
 * statistic cards in a pull-to-refresh box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AcquisitionScreen() {
    // Comes from the nearest ViewModelStoreOwner, so its state outlives recompositions of this
    // screen.
    val vm: AcquisitionVM = viewModel()
    val tab = vm.tab.collectAsState()
    val tabIndex = vm.tabIndex.collectAsState()
    val policyList = vm.policyList.collectAsState()
    val policyIndex = vm.policyIndex.collectAsState()
    val modeTab = vm.modeTab.collectAsState()
    val modeIndex = vm.modeIndex.collectAsState()
    val user = vm.user.collectAsState()
    val unFalseActiveStatisticsStatus = vm.unFalseActiveStatisticsStatus.collectAsState()
    val loading = vm.loading.collectAsState()
    // These three flags live in remember, so they reset whenever MainScreen switches away from
    // this tab and back.
    val performanceTipShow = remember { mutableStateOf(false) }
    val activateTipShow = remember { mutableStateOf(false) }
    val purchaseTipShow = remember { mutableStateOf(false) }
    // Built once per vm; it holds State objects rather than values, so it reads current values
    // without being rebuilt.
    val content = remember(vm) {
        PullToRefreshContent(
            vm, performanceTipShow, activateTipShow, unFalseActiveStatisticsStatus, user,
            purchaseTipShow, tabIndex
        )
    }

    // Runs each time the screen enters composition, so switching back to this tab in MainScreen
    // fetches policies again.
    LaunchedEffect(Unit) {
        vm.getPolicy()
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // matchParentSize lets the image take the size the header Column gives the Box,
            // instead of sizing the Box itself.
            Image(
                painter = painterResource(R.mipmap.top_bg),
                contentDescription = "",
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                Row(modifier = Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "展业", fontSize = 18.sp, color = Color.White)
                    Spacer(modifier = Modifier.weight(1f))
                    // The icon refresh calls getData, the same call as a pull.
                    Image(
                        painter = painterResource(R.mipmap.refresh_icon),
                        contentDescription = "刷新",
                        modifier = Modifier.size(20.dp).clickableNotBg { vm.getData() }
                    )
                }
                // The mode switch only when both modes are offered.
                if (modeTab.value.size == 2) {
                    Chips(modeTab.value, modeIndex.value) { vm.switchModeIndex(it) }
                }
                // Range chips; their index is tabIndex, the same State passed to
                // PullToRefreshContent.
                Chips(tab.value, tabIndex.value) { vm.setIndex(it) }
                // Policy chips show names only; the index chosen is an index into policyList.
                Chips(policyList.value.map { it.name }, policyIndex.value) { vm.setPolicyIndex(it) }
            }
        }
        // The indicator follows vm.loading alone, not the pull gesture itself.
        PullToRefreshBox(
            isRefreshing = loading.value,
            onRefresh = { vm.getData() },
            modifier = Modifier.fillMaxSize().padding(top = 12.dp)
        ) {
            // Calls content's invoke inside the refresh box.
            with(content) { invoke() }
        }
    }

    // Dialogs sit outside the Column, after it, and each confirm action is empty.
    ATipDialog(
        performanceTipShow, "业绩概览", arrayOf(
            "统计截至昨日的商户、终端与团队数据。",
            "激活商户：已激活的商户数；未激活终端：已绑定未激活的终端数。"
        ), isOneButton = true, rightTxt = "知道了"
    ) {}
    ATipDialog(
        activateTipShow, "激活考核", arrayOf(
            "终端绑定后需在考核期内激活，倒计时为最近到期的天数。",
            "虚假激活的商户需在倒计时内完成真实交易。"
        ), isOneButton = true, rightTxt = "知道了"
    ) {}
    ATipDialog(
        purchaseTipShow, "采购订单", arrayOf(
            "统计截至今日的采购订单、申请终端与待发货终端数。"
        ), isOneButton = true, rightTxt = "知道了"
    ) {}
}

/** A row of choices; the chosen one is filled. */
@Composable
private fun Chips(list: List<String>, index: Int, onClick: (Int) -> Unit) {
    // Each row scrolls on its own, so a long list stays on one line.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // An index outside the list, such as -1, leaves no chip filled.
        list.forEachIndexed { i, name ->
            Text(
                text = name,
                modifier = Modifier
                    .background(
                        if (i == index) Color.White else Color.White.copy(alpha = 0.3f),
                        RoundedCornerShape(14.dp)
                    )
                    .clickableNotBg { onClick(i) }
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                fontSize = 13.sp,
                color = if (i == index) MaterialTheme.colorScheme.primary else Color.White
            )
        }
    }
}
