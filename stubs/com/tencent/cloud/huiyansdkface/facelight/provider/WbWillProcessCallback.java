// Stand-in for the face verification SDK's will-step progress callback (SDK not served).
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillProcessCallback {
    void onMuteChanged(boolean mute);
}
