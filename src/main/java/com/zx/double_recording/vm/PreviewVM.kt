/*
 * Loads preview data into a state flow on creation and drives face verification and merchant
 * signing. Each action runs through launch with DRSdk.appLoading, and verification and signing
 * report completion through a callback.
 */
package com.zx.double_recording.vm

import android.content.Context

import androidx.lifecycle.ViewModel

import com.zx.base.utils.ToastUtils
import com.zx.double_recording.DRSdk
import com.zx.double_recording.api.DRRepository
import com.zx.double_recording.bean.PreviewData
import com.zx.double_recording.utils.TXFaceAuthUtils
import com.zx.lib_net.launch

import kotlinx.coroutines.flow.MutableStateFlow

class PreviewVM : ViewModel() {

    /**
     * Stays null until signPre returns non-null; a null response keeps the prior value.
     */
    var data: MutableStateFlow<PreviewData?> = MutableStateFlow(null)

    init {
        getData()
    }


    fun getData() = launch({
        val response = DRRepository.signPre()
        if (response != null) {
            data.value = response
        }
    }, appLoading = DRSdk.appLoading)


    fun getToken(context: Context, back: () -> Unit) = launch({
        // No token ends the flow silently.
        val response = DRRepository.getWillFaceEToken() ?: return@launch
        val error = TXFaceAuthUtils.faceIntent(context, response)
        if (error != null) {
            ToastUtils.normal(error.desc ?: "")
            return@launch
        }
        val faceResult = TXFaceAuthUtils.startFaceVerify(context)
        if (faceResult == null) {
            ToastUtils.normal("未获取身份校验信息，请重试")
        } else if (faceResult.willResult?.willCode == "41000") {
            ToastUtils.normal("身份识别已取消")
        } else if (faceResult.willResult?.willCode == "41007") {
            ToastUtils.normal("身份识别已超时")
        } else if (faceResult.orderNo.isNullOrEmpty()) {
            ToastUtils.normal(faceResult.error?.desc)
        } else {
            // Uses the token response's orderNo; a missing one becomes an empty string.
            getWillFaceEResult(response.orderNo ?: "", back)
        }
    }, appLoading = DRSdk.appLoading)

    fun saveMerchantSign(signData: String, back: () -> Unit) = launch({
        DRRepository.saveMerchantSign(signData)
        // Runs after the save call without checking its outcome.
        back()
    }, appLoading = DRSdk.appLoading)

    private fun getWillFaceEResult(orderId: String, back: () -> Unit) =
        launch({
            DRRepository.getWillFaceEResult(orderId)
            ToastUtils.normal("双录认证成功")
            back()
        }, appLoading = DRSdk.appLoading)
}
