/*
 * Posts the will-resource request for the current order. requestExec fills a map with the CSRF
 * token and order number from Param, passes it with useGm, enKey and aesKey through
 * WbCloudNetSecurityManger.encryRequest, and posts the result as JSON to /api/will/getWillRes
 * under WeOkHttpProvider.getPathEnv().
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;

import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.util.HashMap;
import java.util.Map;

/**
 * Will上传前获取模式、题目和资源
 */
public class GetFaceWillRes {

    /**
     * Raw answer handed to the callback; encryptBody is left as received.
     */
    public static class GetFaceWillResResponse {
        public String code;
        public String msg;
        public String enMsg;
        public String encryptBody;
    }

    public static WeReq requestExec(WeOkHttp weOkHttp, String aesKey, String enKey, boolean useGm,
                                    BaseCallback<GetFaceWillResResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("csrfToken", Param.getCsrfToken());
        body.put("orderNo", Param.getOrderNo());
        return weOkHttp.postJson(WeOkHttpProvider.getPathEnv() + "/api/will/getWillRes",
                WbCloudNetSecurityManger.encryRequest(useGm, enKey, aesKey, body), GetFaceWillResResponse.class, callback);
    }
}
