/*
 * Turns the face verification SDK's login and verification callbacks into suspend calls, so one
 * coroutine can await each step in sequence. Both init paths build the same input Bundle from a
 * FaceAuthRecognitionBean, add their own flags, and then resume. They resume with null on login
 * success or with the WbFaceError on failure. Verification runs on the shared SDK singleton and
 * resumes with its result. The singleton is released after any login failure and after every
 * verification finish, so each verification needs a fresh init.
 */
package com.zx.double_recording.utils

import android.content.Context
import android.os.Bundle

import com.welsara.face.bean.FaceAuthRecognitionBean
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus
import com.zx.base.BaseApp

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Wraps the face verification SDK's callback API as suspend functions. Call faceCheck or
 * faceIntent first; startFaceVerify is only meant to run after one of them resumes with null.
 */
object TXFaceAuthUtils {
    /**
     * 唤醒SDK
     * @param faceAuthRecognition FaceAuthRecognitionBean
     */
    suspend fun faceCheck(
        context: Context,
        faceAuthRecognition: FaceAuthRecognitionBean
    ): WbFaceError? {
        // The continuation may be resumed only once; if the SDK ever called a listener twice, the
        // second resume would throw IllegalStateException.
        return suspendCoroutine { continuation ->
            val sdkInstance = WbCloudFaceVerifySdk.getInstance()
            val setting = getFacePersonalizedSetting(faceAuthRecognition)

            // This plain path turns will-video recording off, while faceIntent turns it on.
            setting.putBoolean("recordWillVideo", false)
            // SDK logging follows the app-wide log switch.
            setting.putBoolean("isEnableLog", BaseApp.APP_LOG_SWITCH)
            sdkInstance.initSdk(context, setting, object : WbCloudFaceVerifyLoginListener {
                override fun onLoginSuccess() {
                    continuation.resume(null)

                }

                override fun onLoginFailed(error: WbFaceError) {
                    // The caller gets the error first, then the singleton is released so a retry
                    // starts from a clean init.
                    continuation.resume(error)
                    WbCloudFaceVerifySdk.getInstance().release()
                }
            })
        }

    }

    /**
     * 唤醒SDK(有意愿录制)
     * @param faceAuthRecognition FaceAuthRecognitionBean
     */
    suspend fun faceIntent(
        context: Context,
      faceAuthRecognition: FaceAuthRecognitionBean
    ): WbFaceError? {
        return suspendCoroutine { continuation ->
            val sdkInstance = WbCloudFaceVerifySdk.getInstance()
            val setting = getFacePersonalizedSetting(faceAuthRecognition)

            // In will mode the video is recorded, checked and uploaded, and voice prompts play
            // during capture.
            setting.putBoolean("videoUpload", true)
            setting.putBoolean("playVoice", true) //是否开启语音提示
            setting.putBoolean("recordWillVideo", true)
            setting.putBoolean("checkWillVideo", true)
            setting.putBoolean("isEnableLog", BaseApp.APP_LOG_SWITCH)
            // Uses initWillSdk rather than initSdk; the login callbacks behave as in faceCheck.
            sdkInstance.initWillSdk(context, setting, object : WbCloudFaceVerifyLoginListener {
                override fun onLoginSuccess() {
                    continuation.resume(null)

                }

                override fun onLoginFailed(error: WbFaceError) {
                    continuation.resume(error)
                    WbCloudFaceVerifySdk.getInstance().release()
                }
            })
        }
    }

    /**
     * 开始认证
     */
    suspend fun startFaceVerify(context: Context): WbFaceVerifyResult? {
        return suspendCoroutine { continuation ->
            WbCloudFaceVerifySdk.getInstance()
                .startWbFaceVerifySdk(context, object : WbCloudFaceVerifyResultListener {
                    override fun onFinish(result: WbFaceVerifyResult) {
                        continuation.resume(result)
                        WbCloudFaceVerifySdk.getInstance().release() //无论成功/失败 都要释放资源。
                    }
                })
        }
    }


    /**
     * 初始化参数
     */
    private fun getFacePersonalizedSetting(faceAuthRecognition: FaceAuthRecognitionBean): Bundle {
        // A new Bundle per call keeps one path's flags from leaking into the other.
        val bundle = Bundle()
        // The InputData arguments are positional, so their order must match the constructor. The
        // mode is fixed to GRADE for both init paths.
        bundle.putSerializable(
            "inputData",
            WbCloudFaceVerifySdk.InputData(
                faceAuthRecognition.faceId,
                faceAuthRecognition.orderNo,
                faceAuthRecognition.appId,
                faceAuthRecognition.apiVersion,
                faceAuthRecognition.nonce,
                faceAuthRecognition.userId,
                faceAuthRecognition.nonceTicketSign,
                FaceVerifyStatus.Mode.GRADE,
                faceAuthRecognition.licence
            )
        )
        return bundle
    }
}
