// Stand-in for the face verification SDK's verification result (SDK not served). orderNo is set
// only when the check passed; error only when it failed.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    public boolean isSuccess;
    public String orderNo;
    public String similarity;
    public String liveRate;
    public WbFaceWillModeResult willResult;
    public WbFaceError error;
}
