package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

/**
 * PCM format of the recorded answer (mono, 16-bit).
 */
public final class AudioConfig {
    /**
     * Samples per second of the PCM kept for the speech check.
     */
    public int sampleRate;

    public AudioConfig(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
