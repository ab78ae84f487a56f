package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

/**
 * Loudness and mute detection while recording.
 */
public interface RecordCallback {
    void onMuteChanged(boolean mute);

    /** 1: overall timeout, 2: silence after speech lasted past the mute timeout. */
    void onDetectFinished(int state);

    /**
     * WillFragment ignores this. Only mute changes and the finish are used.
     */
    void onDecibelChanged(double decibel);
}
