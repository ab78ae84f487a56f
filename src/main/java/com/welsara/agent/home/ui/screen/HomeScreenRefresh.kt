/*
 * Finishes a pull-to-refresh cycle: after a fixed one-second pause the indicator animates away,
 * and then the shared refreshing flag is cleared.
 */
package com.welsara.agent.home.ui.screen

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// 延迟后收起刷新指示器，并将刷新状态置为 false
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideRefreshAfterDelay(
    state: PullToRefreshState,
    isRefreshing: MutableState<Boolean>,
) {
    delay(1_000L)
    state.animateToHidden()
    isRefreshing.value = false
}
