// Stand-in for the face verification SDK's will-step outcome (SDK not served): willCode "0"
// passed, "41000" cancelled, "41007" timed out, otherwise the failure's code.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceWillModeResult {
    public String willCode;
    public String willMsg;

    public WbFaceWillModeResult(String willCode, String willMsg) {
        this.willCode = willCode;
        this.willMsg = willMsg;
    }
}
