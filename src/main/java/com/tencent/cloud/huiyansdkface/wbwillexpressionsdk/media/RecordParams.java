package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

import android.media.MediaRecorder;

/**
 * Recording settings: AAC audio from the microphone, H.264 video from the preview frames.
 */
public final class RecordParams {
    public int sampleRate = 16000;
    public int audioBitRate = 32000;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int width = 640;
    public int height = 480;
    public int frameIndex;
    /**
     * At 15 frames per second, 1000000 bits per second is about 66667 bits per frame.
     */
    public int bitrate = 1000000;
    public int frameRate = 15;
    public int iFrameInterval = 1;
}
