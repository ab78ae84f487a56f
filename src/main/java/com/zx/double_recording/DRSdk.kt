/*
 * Shared agent number and loading flag, both replaced by the host through initData.
 */
package com.zx.double_recording

import kotlinx.coroutines.flow.MutableStateFlow

object DRSdk {
    var appLoading = MutableStateFlow(false)

    var agentNo = ""

    fun initData(agentNo: String, appLoading: MutableStateFlow<Boolean>) {
        this.agentNo = agentNo
        this.appLoading = appLoading
    }
}
