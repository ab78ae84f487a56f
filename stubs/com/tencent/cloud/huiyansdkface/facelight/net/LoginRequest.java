// Stand-in for the face verification SDK's login request (SDK not served): posts to the face
// service at url with the wrapped AES key; the answer's enMsg holds a LoginResult.
package com.tencent.cloud.huiyansdkface.facelight.net;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest {

    public static class LoginResponse {
        public String code;
        public String msg;
        public String debugMsg;
        public String enMsg;
        public String encryptBody;
    }

    public static WeReq requestExec(WeOkHttp weOkHttp, String url, long timestamp, String aesKey, String enKey,
                                    boolean useGm, WeReq.Callback<LoginResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("timestamp", timestamp);
        body.put("orderNo", Param.getOrderNo());
        body.put("faceId", Param.getFaceId());
        return weOkHttp.postJson(url, WbCloudNetSecurityManger.encryRequest(useGm, enKey, aesKey, body), LoginResponse.class, callback);
    }
}
