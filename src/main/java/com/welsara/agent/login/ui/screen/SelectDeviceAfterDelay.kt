/*
 * Suspends for 500 ms, then makes devInfo the current device and calls BrandTypeVM.getBrandData.
 * If the calling coroutine is cancelled during the delay, neither step runs.
 */
package com.welsara.agent.login.ui.screen

import androidx.compose.runtime.MutableState
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.common.vm.BrandTypeVM
import kotlinx.coroutines.delay

private suspend fun selectDeviceAfterDelay(
    curDevInfo: MutableState<PreViewBean>,
    devInfo: PreViewBean,
    brandTypeVM: BrandTypeVM
) {
    delay(500)
    curDevInfo.value = devInfo
    brandTypeVM.getBrandData()
}
