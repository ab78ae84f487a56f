// Stand-in for the face verification SDK's will-step end callback (SDK not served). willCode is
// "0" when the answer passed, "41000" when the user cancelled, "41007" when no answer came in
// time, otherwise the error's code.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillFinishCallback {
    void onWillFinish(boolean success, String willCode, String willMsg, String bestImage);
}
