package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

/**
 * Recording settings: AAC audio from the microphone, H.264 video from the preview frames.
 */
public final class RecordParams {
    public int sampleRate = 16000;
    public int audioBitRate = 32000;
    /** 1 is MediaRecorder.AudioSource.MIC. */
    public int audioSource = 1;
    public int width = 640;
    public int height = 480;
    public int frameIndex;
    public int bitrate = 1000000;
    public int frameRate = 15;
    public int iFrameInterval = 1;
}
