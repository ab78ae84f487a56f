/*
 * Posts the request for the will comparison result. requestExec puts the CSRF token, the will
 * type, the video and frame sequence bytes, the best image and the caller's order, identity and
 * nonce values into one map, passes it with useGm, enKey and aesKey through
 * WbCloudNetSecurityManger.encryRequest, and posts the result as JSON to /api/will/getWillResult;
 * the callback gets a GetWillFaceResultResponse.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import android.util.Base64;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.util.HashMap;
import java.util.Map;

/**
 * 意愿表达结果：上传回答视频与最佳帧，取比对结果
 */
public class GetWillFaceCompareResult {

    public static class GetWillFaceResultResponse {
        public String code;
        public String msg;
        public String enMsg;
        public String encryptBody;
    }

    public static WeReq requestExec(WeOkHttp weOkHttp, String aesKey, String enKey, boolean useGm,
                                    int willType, byte[] videoBytes, byte[] sequenceBytes, String bestQuality,
                                    String videoId, String videoCheckStr, FlashReq flashReq,
                                    String orderNo, String idCardType, String idCardNumber, String userName, String nonce,
                                    BaseCallback<GetWillFaceResultResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("csrfToken", Param.getCsrfToken());
        body.put("willType", willType);
        // A null byte array becomes a null entry instead of reaching Base64.encodeToString;
        // NO_WRAP keeps the encoding on one line, so a 3-byte array gives 4 characters with no
        // line break.
        body.put("video", videoBytes == null ? null : Base64.encodeToString(videoBytes, Base64.NO_WRAP));
        body.put("sequence", sequenceBytes == null ? null : Base64.encodeToString(sequenceBytes, Base64.NO_WRAP));
        // bestQuality is already a string and goes in unchanged under the key bestImage.
        body.put("bestImage", bestQuality);
        body.put("videoId", videoId);
        body.put("videoCheckStr", videoCheckStr);
        // flashReq goes in as the object itself, not as a string.
        body.put("flashReq", flashReq);
        body.put("orderNo", orderNo);
        body.put("idCardType", idCardType);
        body.put("idCardNumber", idCardNumber);
        body.put("userName", userName);
        body.put("nonce", nonce);
        return weOkHttp.postJson(WeOkHttpProvider.getPathEnv() + "/api/will/getWillResult",
                WbCloudNetSecurityManger.encryRequest(useGm, enKey, aesKey, body), GetWillFaceResultResponse.class, callback);
    }
}
