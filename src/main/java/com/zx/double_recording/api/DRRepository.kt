/*
 * Wraps the double-recording backend calls as suspend functions: each builds an RxHttp request,
 * awaits it and returns the body parsed as the type argument. Every call except the token request
 * reads DRSdk.agentNo at call time, so whatever initData last set is what gets sent.
 */
package com.zx.double_recording.api

import com.welsara.face.bean.FaceAuthRecognitionBean
import com.zx.double_recording.DRSdk
import com.zx.double_recording.bean.PreviewData
import rxhttp.toAwaitResponse
import rxhttp.wrapper.param.RxHttp

object DRRepository {
    //保存电子签名
    suspend fun saveMerchantSign(signData: String): Any? {
        // Posts the signature data as JSON together with the agent number and an imageUrl field.
        return RxHttp.postJson("agent/agentWillFace/saveSign")
            .add("signData", signData)
            .add("agentNo", DRSdk.agentNo)
            .add("imageUrl", "")
            .toAwaitResponse<Any?>()
            .await()
    }

    //获取刷脸 token
    suspend fun getWillFaceEToken(): FaceAuthRecognitionBean? {
        // Sends no fields of its own, unlike the other three calls.
        return RxHttp.postJson("agent/agentWillFace/getWillFaceEToken")
            .toAwaitResponse<FaceAuthRecognitionBean?>()
            .await()
    }

    //获取刷脸结果
    suspend fun getWillFaceEResult(orderId: String): Any? {
        // orderId picks the face check whose result is fetched.
        return RxHttp.postJson("agent/agentWillFace/getWillFaceEResult")
            .add("agentNo", DRSdk.agentNo)
            .add("orderId", orderId)
            .add("source", "")
            .toAwaitResponse<Any?>()
            .await()
    }

    //获取预览数据
    suspend fun signPre(): PreviewData? {
        // The only GET call: the agent number travels as a query parameter instead of JSON.
        return RxHttp.get("agent/agentWillFace/signPre")
            .addQuery("agentNo", DRSdk.agentNo)
            .toAwaitResponse<PreviewData?>()
            .await()
    }
}
