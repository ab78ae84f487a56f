// Stand-in for the face verification SDK's verification modes (SDK not served).
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode {
        REFLECTION, ACT, GRADE
    }
}
