/*
 * Holds the code and msg of the upload answer, both printed by toString.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

/**
 * Decrypted answer of the will-video upload.
 */
public class FaceWillVideoUploadResult {
    public String code;
    public String msg;

    @Override
    public String toString() {
        return "FaceWillVideoUploadResult{code=" + code + ", msg=" + msg + "}";
    }
}
