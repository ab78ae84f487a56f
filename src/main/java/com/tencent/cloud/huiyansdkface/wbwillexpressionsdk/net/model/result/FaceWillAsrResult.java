package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

/**
 * Decrypted answer of the speech check: result "1" when the answer was accepted.
 */
public class FaceWillAsrResult {
    public String code;
    public String msg;
    public String result;
    public String answer;
    public String asrRetryNum;
    public String requestId;

    @Override
    public String toString() {
        // answer and asrRetryNum are left out of the log string.
        return "FaceWillAsrResult{code=" + code + ", msg=" + msg + ", result=" + result + ", requestId=" + requestId + "}";
    }
}
