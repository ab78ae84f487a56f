/*
 * Sends an encrypted speech-recognition request through GetWillAsr and maps the reply onto
 * AsrCallback. Each call to requestWillAsr makes a fresh AES key, and the success handler decrypts
 * with that same key and gmStatus, so every attempt keeps its own key pair. On a network failure
 * the method calls onRetry and then runs again, until retryCount reaches maxRetry. The retry
 * count, the latest request handle and the isCancelled flag live on the instance and span all
 * attempts. Once isCancelled is set, both handlers return without reporting anything.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WbSecureProviders;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetWillAsr;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillAsrResult;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.IOException;
import java.util.Properties;

public class WillAsrClient {
    /**
     * Holds the handle of the most recent attempt; each retry replaces it.
     */
    public WeReq request;
    /**
     * Checked first in both handlers; setting it to true silences every later reply, including one
     * from a retry already in flight.
     */
    public boolean isCancelled;
    private static final String TAG = "WillAsrClient";
    
    /**
     * Counts retries made so far, starting at 0; it is sent with each request and chooses which
     * tracking event a failure logs.
     */
    private int retryCount;
    
    /**
     * Upper bound for retryCount: with maxRetry 2 a request is tried at most three times, and 0
     * means no retry.
     */
    private int maxRetry;
    
    public WillAsrClient(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * 发起语音识别请求，网络错误时按最大次数重试
     *
     * @param callback 回调
     */
    public final void requestWillAsr(final Context context, final int mode, final String sign, final String data, final AsrCallback callback) {
        // The key is sent encrypted under the "FaceWillAsr" label, while the plain key stays in
        // this call's closure to decrypt the reply.
        final String aesKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean gmStatus = WbSecureProviders.isUseGm();
        final String encryptedAesKey = WbCloudNetSecurityManger.encryptAESKey(gmStatus, aesKey, "FaceWillAsr");
        // retryCount is passed as it stands at this moment, so a retry sends the incremented
        // value.
        request = GetWillAsr.requestExec(WeOkHttpProvider.getWeOkHttp(), aesKey, encryptedAesKey, gmStatus, mode, sign, data, retryCount, new BaseCallback<GetWillAsr.GetFaceWillAsrResponse>() {
            @Override
            public void onSuccess(WeReq req, GetWillAsr.GetFaceWillAsrResponse response) {
                if (isCancelled) {
                    return;
                }
                WLogger.d(TAG, "will asr onSuccess!");
                // A null response, an empty enMsg, a failed or null decryption and an empty result
                // all reach onAsrError with isFinal false; only a non-empty result other than "1"
                // sets it to true.
                if (response == null) {
                    WLogger.e(TAG, "will asr response is null!");
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_server_error", "will asr response is null!", null);
                    callback.onAsrError(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", "51200", "报文解析异常", "will asr response is null!"));
                    return;
                }
                String encryptedMsg = response.enMsg;
                if (TextUtils.isEmpty(encryptedMsg)) {
                    String errorMsg = "will asr enMsg is null!" + response.code + "," + response.msg;
                    WLogger.w(TAG, errorMsg);
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_server_error", errorMsg, null);
                    callback.onAsrError(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", "51200", "报文解析异常", errorMsg));
                    return;
                }

                WLogger.d(TAG, "start decry response");
                FaceWillAsrResult decrypted;
                try {
                    // Decrypts with the gmStatus and aesKey captured for this attempt, not those
                    // of any later retry.
                    decrypted = WbCloudNetSecurityManger.decry(gmStatus, encryptedMsg, FaceWillAsrResult.class, aesKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = "decry WillAsr result failed!" + e.toString();
                    WLogger.w(TAG, errMsg);
                    Properties properties = new Properties();
                    // The tracking event carries the encrypted key that was sent with this
                    // attempt.
                    properties.setProperty("enKey", encryptedAesKey);
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail", errMsg, properties);
                    callback.onAsrError(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", "11002", "报文解析异常", errMsg));
                    return;
                }

                // A null decrypted result is reported as a failed decrypt.
                if (decrypted == null) {
                    callback.onAsrError(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", "11002", "报文解析异常", "decry WillAsr result is null!"));
                    return;
                }
                WLogger.d(TAG, decrypted.toString());
                String asrResult = decrypted.result;
                if (TextUtils.isEmpty(asrResult)) {
                    String errorMsg = "WILL ASR failed:asrResult is null!" + decrypted.code + ";" + decrypted.msg + ";" + decrypted.asrRetryNum + ";" + decrypted.requestId;
                    WLogger.w(TAG, errorMsg + ";" + decrypted.answer);
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_server_error", errorMsg, null);
                    callback.onAsrError(false, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", decrypted.code, decrypted.msg, errorMsg));
                    return;
                }
                // Only the exact string "1" counts as success; for example "0" or "2" goes to the
                // else branch.
                if ("1".equals(asrResult)) {
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_success", null, null);
                    callback.onAsrSuccess();
                } else {
                    String errorMsg = "WILL ASR failed:" + decrypted.code + ";" + decrypted.msg + ";" + decrypted.asrRetryNum + ";" + asrResult + ";" + decrypted.requestId;
                    WLogger.w(TAG, errorMsg + ";" + decrypted.answer);
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_server_error", errorMsg, null);
                    // isFinal true marks that the server returned a recognition result that did
                    // not pass.
                    callback.onAsrError(true, WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", decrypted.code, decrypted.msg, errorMsg));
                }
            }

            @Override
            public void onFailed(WeReq req, WeReq.ErrType errType, int code, String message, IOException e) {
                if (isCancelled) {
                    return;
                }
                String netWorkError = "will asr failed:" + errType + "," + code + "," + message;
                WLogger.d(TAG, netWorkError);
                // The first failure logs a network-error event; later ones log a retry-error event
                // tagged with the current count.
                if (retryCount == 0) {
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_network_error", netWorkError, null);
                } else {
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_asr_retry_error", "retry=" + retryCount + ";" + netWorkError, null);
                }
                // 网络错误时重试
                if (errType == WeReq.ErrType.NETWORK && retryCount < maxRetry) {
                    retryCount++;
                    callback.onRetry();
                    // The retry runs the whole method again, with a new AES key and a new handle
                    // stored in request.
                    requestWillAsr(context, mode, sign, data, callback);
                    return;
                }

                callback.onAsrFailed(errType, code, message);
            }
        });
    }
}
