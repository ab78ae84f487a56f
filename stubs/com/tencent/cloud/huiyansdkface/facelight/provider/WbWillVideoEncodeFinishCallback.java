// Stand-in for the face verification SDK's will-video callback (SDK not served): the recorded
// answer video is written.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.io.File;

public interface WbWillVideoEncodeFinishCallback {
    void onEncodingComplete(File videoFile);
}
