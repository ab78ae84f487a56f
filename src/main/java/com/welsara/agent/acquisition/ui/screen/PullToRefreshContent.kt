/*
 * Builds the acquisition screen's vertically scrolling column of statistic cards inside a box
 * scope, reading the shared state holders on each recomposition. Tapping the performance,
 * activation or purchase card sets that card's tip flag to true, and nothing here sets one back.
 * Which cards appear depends on the active-statistics flag, whether a user is loaded, and the tab
 * index.
 */
package com.welsara.agent.acquisition.ui.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welsara.agent.acquisition.vm.AcquisitionVM
import com.zx.common.bean.AgentLoginResult

internal class PullToRefreshContent(
    private val vm: AcquisitionVM,
    private val performanceTipShow: MutableState<Boolean>,
    private val activateTipShow: MutableState<Boolean>,
    private val unFalseActiveStatisticsStatus: State<Boolean>,
    private val user: State<AgentLoginResult?>,
    private val purchaseTipShow: MutableState<Boolean>,
    private val tabIndex: State<Int>,
) {
    /**
     * Declared as a BoxScope extension operator, so an instance can be called like a function
     * inside a Box content lambda.
     */
    @Composable
    operator fun BoxScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            PerformanceItem(vm) { performanceTipShow.value = true }
            Spacer(modifier = Modifier.height(12.dp))
            // The newly card gets an empty click handler, so tapping it changes no state here.
            NewlyItem(vm) {}
            Spacer(modifier = Modifier.height(12.dp))
            if (unFalseActiveStatisticsStatus.value) {
                ActivateItem(vm) { activateTipShow.value = true }
                Spacer(modifier = Modifier.height(12.dp))
            }
            user.value?.let {
                // The debt and purchase cards show only when a user is loaded and the tab is 0 or
                // 1, so tab 2 hides both.
                if (tabIndex.value == 1 || tabIndex.value == 0) {
                    if (unFalseActiveStatisticsStatus.value) {
                        DebtItem(vm)
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    PurchaseItem(vm) { purchaseTipShow.value = true }
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}
