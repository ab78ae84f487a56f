/*
 * Posts one speech-check request. requestExec puts the CSRF token and the caller's mode, sign,
 * data and retry into a map, passes it with useGm, enKey and aesKey through
 * WbCloudNetSecurityManger.encryRequest, and posts the result as JSON to /api/will/asr under
 * WeOkHttpProvider.getPathEnv(); the callback gets a GetFaceWillAsrResponse.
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
 * 语音识别：回答的录音（Base64 WAV）交给服务端识别
 */
public class GetWillAsr {

    public static class GetFaceWillAsrResponse {
        public String code;
        public String msg;
        public String enMsg;
        public String encryptBody;
    }

    public static WeReq requestExec(WeOkHttp weOkHttp, String aesKey, String enKey, boolean useGm,
                                    int mode, String sign, String data, int retry,
                                    BaseCallback<GetFaceWillAsrResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("csrfToken", Param.getCsrfToken());
        body.put("mode", mode);
        body.put("sign", sign);
        body.put("data", data);
        // retry is sent as given; this method keeps no count of its own.
        body.put("retry", retry);
        return weOkHttp.postJson(WeOkHttpProvider.getPathEnv() + "/api/will/asr",
                WbCloudNetSecurityManger.encryRequest(useGm, enKey, aesKey, body), GetFaceWillAsrResponse.class, callback);
    }
}
