/*
 * Holds the state for a silence and timeout check that PreviewFrameHandler's audio callback steps
 * through on every chunk; this class only stores thresholds and counters, resets them and reports
 * the end. finish records the state, notifies the listener once and then drops it, and any later
 * call only logs a warning. reset sets finished to true, and nothing in this class sets it back,
 * so the checks stop after a reset.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class VolumeDetector {

    public boolean muted = true; // 是否mute
    long muteStartTime; // mute起始时间，用于超时判断
    public long startTime; // 启动检测时间
    public boolean firstMuteCheck = true; // 是否首次检测到mute，用于记录mute起始时间
    public boolean hasUnmuted = false; // 是否出现过非mute状态，mute超时判断时使用
    public boolean finished = false; // 标志位，是否结束监听
    int sampleCount; // 样本统计
    int silentCount; // 静音统计

    /**
     * These are non-final statics shared by every detector. The audio callback relies on a window
     * of 3 matching its three steps per chunk.
     */
    public static int SAMPLE_WINDOW = 3; // 检测窗口，表示检测次数
    public static int MUTE_COUNT_THRESHOLD = 2; // 静音判定阈值，窗口内静音次数达到这个值才判断为mute

    double muteThreshold; // 静音的域值，低于该值才认为是静音
    long timeoutMs; // 检测超时时间
    long muteTimeoutMs; // mute超时时间
    boolean checkMuteTimeout; // 是否检测mute超时
    DetectListener listener;
    private int result = 0; // 检测结果state

    public interface DetectListener {
        void onMuteChanged(boolean mute);

        void onDetectFinished(int state);
    }

    // 构造函数
    public VolumeDetector(double muteThreshold, long timeoutMs, long muteTimeoutMs, boolean checkMute,
                          DetectListener listener) {
        this.muteThreshold = muteThreshold;
        this.timeoutMs = timeoutMs;
        this.muteTimeoutMs = muteTimeoutMs;
        this.checkMuteTimeout = checkMute;
        this.listener = listener;
    }

    public void reset() {
        finished = true;
        sampleCount = 0;
        muted = true;
        silentCount = 0;
    }

    public void finish(int state) {
        if (!finished) {
            WLogger.i("VolumeDetector", "detect finish:" + state);
            finished = true;

            result = state;

            // 通知Listener
            if (this.listener != null) {
                this.listener.onDetectFinished(state);
                this.listener = null;
            }
        } else {
            WLogger.w("VolumeDetector", "already finish detect!");
        }
    }
}
