/*
 * Posts the recorded will video. requestExec reads the whole file at videoPath into memory and
 * Base64-encodes it into one map with the CSRF token, will type and user id, passes the map with
 * useGm, enKey and aesKey through WbCloudNetSecurityManger.encryRequest, and posts the result as
 * JSON to /api/will/uploadWillVideo.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import android.util.Base64;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传意愿表达视频
 */
public class UploadFaceWillVideo {

    public static class UploadWillVideoResponse {
        public String code;
        public String msg;
        public String enMsg;
        public String encryptBody;
    }

    public static WeReq requestExec(WeOkHttp weOkHttp, String aesKey, String enKey, boolean useGm,
                                    int willType, String userId, String videoPath,
                                    BaseCallback<UploadWillVideoResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("csrfToken", Param.getCsrfToken());
        body.put("willType", willType);
        body.put("userId", userId);
        File file = new File(videoPath);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from file.length() cast to int, and readFully must fill it, so a
            // file shorter than that length throws EOFException.
            byte[] video = new byte[(int) file.length()];
            in.readFully(video);
            body.put("video", Base64.encodeToString(video, Base64.NO_WRAP));
        } catch (IOException e) {
            // Any IOException, such as a missing file, still sends the request, with a null video.
            body.put("video", null);
        }
        return weOkHttp.postJson(WeOkHttpProvider.getPathEnv() + "/api/will/uploadWillVideo",
                WbCloudNetSecurityManger.encryRequest(useGm, enKey, aesKey, body), UploadWillVideoResponse.class, callback);
    }
}
