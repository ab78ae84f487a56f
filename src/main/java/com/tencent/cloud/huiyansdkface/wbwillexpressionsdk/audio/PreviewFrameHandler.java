/*
 * Holds the shared recording state that the encode task, the start callable and the start callback
 * read and write through public fields. Its audio callback does two separate jobs. While running
 * is set, it turns each PCM chunk into a decibel level and steps the VolumeDetector's timeout and
 * mute checks. While recordingAudio is set, it appends the raw bytes to the PcmWavEncoder buffer.
 * stopRecording and cancelRecording clear the flags at once and pass the encoder stop to
 * ExecutorHelper; cancelRecording also drops the buffered audio and shuts the executor down.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.executor.ExecutorHelper;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.PcmWavEncoder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.RecordCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.RecordParams;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.WillVideoEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public final class PreviewFrameHandler {
    public WillVideoEncoder videoEncoder;
    public PcmWavEncoder audioCache;
    public RecordParams encodeConfig = new RecordParams();
    public String outputPath;
    /**
     * The callback reads this flag outside the lock; volatile makes a write from one thread
     * visible to the next read on another.
     */
    public volatile boolean running;
    public VolumeDetector detector;
    public RecordCallback levelListener;
    public boolean recordingAudio;
    /**
     * RecordStartCallback sets this after a successful start, and stopRecording and
     * cancelRecording clear it; EncodeFrameTask does nothing while it is false.
     */
    public boolean recordingVideo;

    public VolumeDetector.DetectListener detectListener = new VolumeDetector.DetectListener() {
        @Override
        public void onMuteChanged(boolean mute) {
            // levelListener is called without a null check, so it must be set before any detector
            // event arrives.
            levelListener.onMuteChanged(mute);
        }

        @Override
        public void onDetectFinished(int state) {
            // reset marks the detector finished before the state is forwarded, so later audio
            // chunks stop updating its mute state.
            detector.reset();
            levelListener.onDetectFinished(state);
        }
    };

    public WillVideoEncoder.AudioDataCallback audioDataCallback = new WillVideoEncoder.AudioDataCallback() {
        @Override
        public void onAudioData(byte[] data) {

            // 实时录音 || 启动检测
            if (running) {
                // data must hold at least 2048 bytes, read as 1024 little-endian 16-bit samples;
                // only those bytes are measured.
                double dbValue = 0f;
                final int step = 2;

                for (int i = 0; i < 2048; i += step) {
                    // 获取每个语音频点的能量
                    int iLow = (data[i] & 0xFF);
                    int iHigh = (data[i + 1] & 0xFF) << 8;
                    int iSample = iLow + iHigh;
                    // Values of 32768 and above are negative samples in two's complement. 65535
                    // minus the value gives one less than the magnitude, so 0xFFFF (-1) becomes 0
                    // and 0x8000 becomes 32767.
                    if (iSample >= 32768) {
                        iSample = 65535 - iSample;
                    }
                    dbValue += Math.abs(iSample);
                }
                // 10*log10(能量值)
                dbValue = dbValue / 2048 / 2; // pcm数据，能量缩放
                dbValue = 10 * Math.log10(dbValue + 1); // 单位db,+1表示使最小有效输出为0

                // VolumeDetector 看是否需要提前结束
                levelListener.onDecibelChanged(dbValue);
                VolumeDetector volumeDetector = detector;
                // Once timeoutMs has passed since startTime, detection ends with state 1. A
                // timeoutMs of zero or less turns this limit off.
                long cutTime = System.currentTimeMillis() - volumeDetector.startTime;
                if (!volumeDetector.finished && volumeDetector.timeoutMs > 0 && cutTime >= volumeDetector.timeoutMs) {
                    volumeDetector.finish(1);
                } else {
                    // 检测息麦
                    for (int i = 0; i < 3 && !volumeDetector.finished; i++) {
                        // The loop runs three steps per chunk on the same level, so with the
                        // default window of 3 each chunk fills one whole window. silentCount then
                        // ends at 3 or 0, and the chunk counts as mute exactly when its level is
                        // below muteThreshold. The loop stops early once the detector is finished.
                        volumeDetector.sampleCount++;

                        // 静音数据检测
                        if (volumeDetector.sampleCount % VolumeDetector.SAMPLE_WINDOW == 1) {
                            volumeDetector.silentCount = 0;
                        }
                        boolean isSilentData = dbValue < volumeDetector.muteThreshold;
                        if (isSilentData) {
                            volumeDetector.silentCount++;
                        }

                        // 检测到mute状态变化
                        if (volumeDetector.sampleCount % VolumeDetector.SAMPLE_WINDOW == 0) {
                            boolean isMute = volumeDetector.silentCount >= VolumeDetector.MUTE_COUNT_THRESHOLD;
                            if (isMute) {
                                WLogger.d("VolumeDetector", "isMute==true");
                                // muted starts as true, so the first mute window goes to the else
                                // branch, where firstMuteCheck records the start time once. A
                                // later change from unmuted to muted records it here.
                                if (!volumeDetector.muted) { // 由非静音转为静音，记录起始时间
                                    volumeDetector.muteStartTime = System.currentTimeMillis();
                                } else {
                                    if (volumeDetector.firstMuteCheck) { // 首次检测到静音时记录起始时间
                                        volumeDetector.muteStartTime = System.currentTimeMillis();
                                        volumeDetector.firstMuteCheck = false;
                                    }
                                    // 静音是否超时
                                    if (volumeDetector.checkMuteTimeout) {
                                        long muteTime = System.currentTimeMillis() - volumeDetector.muteStartTime;
                                        // State 2 needs the audio to have been unmuted at least
                                        // once and then muted for longer than muteTimeoutMs, so
                                        // silence from the very start never triggers it.
                                        if (volumeDetector.hasUnmuted && muteTime > volumeDetector.muteTimeoutMs) {
                                            volumeDetector.finish(2);
                                        }
                                    }
                                }
                                volumeDetector.muted = true;
                            } else {// 非静音状态
                                WLogger.d("VolumeDetector", "isMute==false");
                                volumeDetector.muted = false;
                                volumeDetector.hasUnmuted = true;
                            }
                            // 最后通过监听通知当前mute状态
                            boolean mute = volumeDetector.muted;
                            // finish clears listener, so mute changes stop being reported once
                            // detection has ended.
                            if (volumeDetector.listener != null) {
                                volumeDetector.listener.onMuteChanged(mute);
                            }
                        }
                    }
                }
            }

            // 音频数据写入本地缓冲
            // Under the handler's lock, which cancelRecording holds, so audioCache and its buffer
            // are not released while the data is written.
            synchronized (PreviewFrameHandler.this) {
                if (recordingAudio) {
                    PcmWavEncoder cache = audioCache;
                    // audioCache must be set whenever recordingAudio is true. The buffer is
                    // created when the first chunk arrives.
                    if (cache.pcmBuffer == null) {
                        cache.pcmBuffer = new ByteArrayOutputStream();
                    }
                    try {
                        cache.pcmBuffer.write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public void stopRecording() {
        WLogger.i("WbVideoAudioRecorder", "stopRecordVideo");
        // Clearing the flag first makes the next EncodeFrameTask run return at once. The encoder
        // stop, with argument true, runs later on the executor.
        recordingVideo = false;
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                WLogger.d("WbVideoAudioRecorder", "stopWork singleVideoEncodeThreadExecutor run");
                if (videoEncoder != null) {
                    videoEncoder.stopEncoding(true);
                } else {
                    WLogger.d("WbVideoAudioRecorder", "stopWork video Encoder =null");
                }
            }
        });
    }

    /**
     * 删除目录下的文件及子目录
     */
    public void deleteFiles(File file) {
        if (file == null) {
            return;
        }
        // 判断是否为文件夹
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or on an I/O error, so only a directory's
        // contents are removed, and the directory passed in is kept.
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                // Contents are removed first because File.delete fails on a non-empty directory. A
                // failed delete returns false and is not reported.
                deleteFiles(child);
                try {
                    child.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (child.exists()) {
                    try {
                        child.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 结束录音，不生成wav
     */
    public synchronized void cancelRecording() {
        WLogger.i("WbVideoAudioRecorder", "cancelRecord");
        // Both flags are cleared first so the audio callback, which writes under the same lock,
        // no longer uses audioCache once the buffer is closed and set to null.
        recordingAudio = false;
        running = false;

        //  释放录音资源
        if (audioCache != null) {
            if (audioCache.pcmBuffer != null) {
                try {
                    // Closing a ByteArrayOutputStream has no effect, so dropping the references
                    // below is what discards the buffered audio.
                    audioCache.pcmBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioCache.pcmBuffer = null;
            }
            audioCache = null;
        }

        if (detector != null) {
            detector.reset();
        }

        if (videoEncoder != null) {
            videoEncoder.stopAudioRecord();

            // The video stop is queued only when recording was on, and it passes false where
            // stopRecording passes true. The task reads videoEncoder when it runs.
            if (recordingVideo) {
                recordingVideo = false;
                ExecutorHelper.execute(new Runnable() {
                    @Override
                    public void run() {
                        WLogger.d("WbVideoAudioRecorder", "cancelRecord singleVideoEncodeThreadExecutor run");
                        videoEncoder.stopEncoding(false);
                    }
                });

            } else {
                WLogger.d("WbVideoAudioRecorder", "isRecordingVideo false,no more stop video encode");
            }
        } else {
            WLogger.d("WbVideoAudioRecorder", "cancelRecord video Encoder =null");
        }

        //关闭队列
        ExecutorHelper.shutdown();
    }
}
