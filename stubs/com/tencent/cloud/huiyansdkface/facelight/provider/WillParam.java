// Stand-in for the face verification SDK's will-step settings (SDK not served): the question
// and how the answer is recorded and timed.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;

public class WillParam {
    public WbFaceWillRes willRes;
    public boolean playVoice;
    public boolean recordWillVideo;
    /** Camera preview size (NV21 frames). */
    public int previewWidth;
    public int previewHeight;
    /** Longest time to answer (a run or test may set it with the system property "wbface.answerTimeoutMs"). */
    public long answerTimeoutMs = Long.getLong("wbface.answerTimeoutMs", 20000L);
    /** Silence after speech that ends the answer. */
    public long muteTimeoutMs = 1500;
    /** Loudness (dB) below which a buffer counts as silent. */
    public double muteThreshold = 18;
}
