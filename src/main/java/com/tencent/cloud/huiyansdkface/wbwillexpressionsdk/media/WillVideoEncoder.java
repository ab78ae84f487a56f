/*
 * Records mono 16-bit PCM from an AudioRecord, encodes it to AAC with MediaCodec and writes it
 * into a MediaMuxer next to a video track, whose codec, muxer, output file and start time are set
 * through public fields. startAudioEncoding starts two threads: one reads the microphone into
 * audioFrameQueue, the other polls that queue, stamps each chunk against videoStartNanos, feeds
 * the AAC codec and writes its output to the muxer. addTrack controls when the muxer starts, and
 * with audio it holds the first caller under muxerLock until both tracks are registered.
 * stopEncoding signals the stop and counts down stopLatch, then release stops the codecs and the
 * muxer and resets the per-recording state.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.record.WeWrapMp4Jni;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public final class WillVideoEncoder {

    private static final String TAG = "WillVideoEncoder";
    /**
     * Called by release with outputFile, and only when the stop is manual and the muxer stopped
     * without throwing.
     */
    public WbWillVideoEncodeFinishCallback finishCallback;
    public static int sFrameWidth;
    public static int sFrameHeight;
    public ConcurrentLinkedQueue<WillVideoEncoder.EncodeFrame> videoFrameQueue = new ConcurrentLinkedQueue<>();
    /**
     * System.nanoTime value that audio timestamps are measured from; 0 means video has not
     * started, and release sets it back to 0.
     */
    public long videoStartNanos;
    public File outputFile;
    public MediaCodec videoCodec;
    public MediaMuxer muxer;
    public int frameIndex;
    /**
     * Counted down by stopEncoding under stopLock, and only while its count is above zero.
     */
    public CountDownLatch stopLatch;
    public byte[] spsBytes;
    public byte[] headerBytes;
    public byte[] ppsBytes;
    public int videoTrackIndex;
    int audioTrackIndex;
    /**
     * Set true by both constructors; when false, startAudioEncoding and stopEncoding return at
     * once.
     */
    public boolean available;
    /**
     * Filled by the recording thread and drained by the audio encoding thread; the concurrent
     * queue lets both threads use it without a lock.
     */
    ConcurrentLinkedQueue<WillVideoEncoder.AudioFrame> audioFrameQueue = new ConcurrentLinkedQueue<>();
    MediaCodec audioCodec;
    /**
     * release polls this thread's isAlive before it stops audioCodec.
     */
    private Thread audioThread;
    /**
     * Read and written under muxerLock; release clears it so a later recording can start a new
     * muxer.
     */
    private boolean muxerStarted = false;
    /**
     * Set by startAudioEncoding; it makes addTrack wait for two tracks instead of one.
     */
    private boolean hasAudio = false;
    private int sampleRate;
    AudioRecord audioRecord = null;

    public final Object stopLock = new Object();
    /**
     * Guards track registration, muxer start and the whole of release, so teardown cannot
     * interleave with addTrack.
     */
    private final Object muxerLock = new Object();
    public WeWrapMp4Jni mp4Jni = new WeWrapMp4Jni();
    public int videoFrameCount = 0;
    int audioFrameCount = 0;
    private int trackCount = 0;
    /**
     * These flags are volatile because the recording thread, the encoding thread and the stopping
     * thread each read them; recordStopped ends both audio loops.
     */
    public volatile boolean stopRequested = false;
    private volatile boolean releasing = false;
    public volatile boolean audioEncoding = false;
    volatile boolean recordStopped = false;

    public int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    public int codecColorFormat;
    public int videoOrientation = 0;
    public boolean videoStarted = false;

    public WillVideoEncoder() {
        this.available = true;
    }

    public WillVideoEncoder(WbWillVideoEncodeFinishCallback callback) {
        this.finishCallback = callback;
        this.available = true;
    }

    // 返回编码器支持的第一个YUV420颜色格式，找不到时返回0
    public static int findColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; ++i) {
            int format = capabilities.colorFormats[i];
            WLogger.d(TAG, "found colorformat: " + format);

            // Formats are checked in the order the codec lists them, so the first accepted entry
            // wins; for a list of Flexible then SemiPlanar, Flexible is skipped and SemiPlanar is
            // returned.
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
                return format;
            }
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                return format;
            }
            switch (format) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    return format;
            }
        }

        return 0;
    }

    /**
     * Walks MediaCodecList in index order and returns the first encoder that lists mimeType,
     * compared ignoring case, or null if no encoder lists it.
     */
    public static MediaCodecInfo findEncoder(String mimeType) {
        String[] supportedTypes = null;
        MediaCodecInfo codecInfo = null;
        int codecCount = MediaCodecList.getCodecCount();

        for (int i = 0; i < codecCount; ++i) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                supportedTypes = codecInfo.getSupportedTypes();

                for (int j = 0; j < supportedTypes.length; ++j) {
                    if (supportedTypes[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Called from stopEncoding; the teardown order is video codec, then audio codec once its
     * thread has ended, then muxer.
     */
    private void release(boolean isManualStop) {
        WLogger.d(TAG, "release:" + isManualStop);
        synchronized (this.muxerLock) {
            if (this.videoCodec != null) {
                try {
                    this.videoCodec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.w(TAG, "videoEncoder stop failed:" + e.toString());
                }

                // release runs even when stop threw, so the codec's resources are freed either
                // way.
                this.videoCodec.release();
                this.videoCodec = null;
                WLogger.d(TAG, "RELEASE Video CODEC");
            }

            if (this.audioCodec != null) {
                try {
                    // Wait for the audio thread to end before stopping its codec, so the encode loop
                    // is no longer dequeuing from or queuing to a codec that is being stopped. The
                    // wait lets go of muxerLock and wakes an audio thread waiting in addTrack, so
                    // that thread can leave addTrack and its loop.
                    while (this.audioThread.isAlive()) {
                        this.muxerLock.notifyAll();
                        this.muxerLock.wait(10L);
                    }
                    this.audioCodec.stop();
                } catch (Exception e) {
                    WLogger.w(TAG, e.toString());
                    e.printStackTrace();
                }

                this.audioCodec.release();
                this.audioCodec = null;
                WLogger.d(TAG, "RELEASE Audio CODEC");
            }

            if (this.muxer != null) {
                boolean muxerStopped = false;
                try {
                    // MediaMuxer.stop throws when the muxer was never started, for example when
                    // addTrack never reached the needed track count; the flag stays false in that
                    // case.
                    this.muxer.stop();
                    muxerStopped = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.e(TAG, "media muxer stop failed:" + e.getLocalizedMessage());
                }
                this.muxer.release();

                // The finish callback runs only on a manual stop, and only when a muxer existed
                // and has been stopped, so a file the muxer could not finish is not reported.
                if (isManualStop && muxerStopped) {
                    if (this.finishCallback != null) {
                        WLogger.d(TAG, "encoder callback video");
                        this.finishCallback.onEncodingComplete(this.outputFile);
                    } else {
                        WLogger.d(TAG, "encoder callback null");
                    }
                }

                // This reset happens only when a muxer existed, and it clears the start time,
                // counters and header bytes so the next recording starts from scratch.
                this.muxer = null;
                this.muxerStarted = false;
                this.videoStarted = false;
                this.videoStartNanos = 0L;
                this.videoFrameCount = 0;
                this.audioFrameCount = 0;
                this.spsBytes = null;
                this.headerBytes = null;
                this.ppsBytes = null;
                WLogger.d(TAG, "RELEASE MUXER");
            }

        }
    }

    /**
     * VideoType selects videoCodec and AudioType selects audioCodec; the index must come from
     * dequeueInputBuffer on that same codec.
     */
    public final ByteBuffer getInputBuffer(CodecType codecType, int index) {
        MediaCodec codec = (codecType == CodecType.VideoType) ? videoCodec : audioCodec;

        return codec.getInputBuffer(index);
    }

    /**
     * Same codec choice as getInputBuffer; the index must come from dequeueOutputBuffer on the
     * chosen codec.
     */
    public final ByteBuffer getOutputBuffer(CodecType codecType, int index) {
        MediaCodec codec = (codecType == CodecType.VideoType) ? videoCodec : audioCodec;
        return codec.getOutputBuffer(index);
    }

    /**
     * Clearing the callback stops raw PCM from being forwarded, and recordStopped ends the
     * recording loop, which then stops and releases the AudioRecord, and the encoding loop at its
     * next check, without sending an end-of-stream buffer.
     */
    public final void stopAudioRecord() {
        WLogger.i(TAG, "stopAudioRecord");
        audioDataCallback = null;
        recordStopped = true;
    }


    /**
     * With audio, say video reports its format first: trackCount becomes 1 and the video caller
     * waits; when audio arrives trackCount becomes 2, the muxer starts and notifyAll wakes the
     * video caller. Without audio the first track starts the muxer.
     */
    public final void addTrack(CodecType codecType, MediaFormat mediaFormat) {
        synchronized (this.muxerLock) {
            // After the muxer has started, later calls add no track, so a second format change
            // from either codec is ignored.
            if (!this.muxerStarted) {
                if (codecType == CodecType.VideoType) {
                    this.videoTrackIndex = this.muxer.addTrack(mediaFormat);
                    ++this.trackCount;
                }

                if (codecType == CodecType.AudioType) {
                    this.audioTrackIndex = this.muxer.addTrack(mediaFormat);
                    ++this.trackCount;
                }

                if ((this.hasAudio && this.trackCount >= 2) || (!this.hasAudio && this.trackCount > 0)) {
                    WLogger.d(TAG, "Media muxer is starting..." + codecType);
                    this.muxer.start();
                    this.muxerStarted = true;
                    this.muxerLock.notifyAll();
                } else if (this.hasAudio) {
                    // 要有两个track才能启动混合器
                    try {
                        // wait gives up muxerLock until the muxer starts or release calls
                        // notifyAll; the caller then returns whether or not the muxer started.
                        this.muxerLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public final void stopEncoding(boolean isManualStop) {
        WLogger.i(TAG, "Stopping encoding");
        // This is cleared before the early returns, so the audio loop sends its next input with
        // END_OF_STREAM even when the rest of the stop is skipped.
        audioEncoding = false;
        if (!available) {
            WLogger.w(TAG, "no need work,quit");
            return;
        }
        // The latch and release are skipped when no video codec or muxer was ever set up.
        if (this.videoCodec == null || this.muxer == null) {
            Log.i(TAG, "Failed to stop encoding since it never started");
            return;
        } else {
            WLogger.i(TAG, "no more frames!");
            stopRequested = true;
        }

        // Threads waiting on stopLatch are released before release tears down the codecs and the
        // muxer.
        synchronized (this.stopLock) {
            if (this.stopLatch != null && this.stopLatch.getCount() > 0L) {
                this.stopLatch.countDown();
            }
        }

        release(isManualStop);
    }

    /**
     * When encodeAudio is false, the recording thread still fills audioFrameQueue but the encoding
     * thread does nothing; bitRate goes to the AAC-LC format, and audioSampleRate and audioSource
     * go to the AudioRecord.
     */
    public final boolean startAudioEncoding(final boolean encodeAudio, final int bitRate, final int audioSampleRate, final int audioSource) {
        if (!available) {
            return false;
        }
        WLogger.d(TAG, "startAudioEncoding:bitRate=" + bitRate + ",sampleRate=" + audioSampleRate + ",audioSrc=" + audioSource);
        this.hasAudio = true;
        try {
            //音频编码
            this.audioCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");

            // 单声道
            MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", audioSampleRate, 1);
            audioFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger("bitrate", bitRate);
            // Each chunk queued to the codec is 2048 bytes, so it fits within this input size.
            audioFormat.setInteger("max-input-size", 16384);

            this.sampleRate = audioSampleRate;
            // No output surface is used because the codec is fed from ByteBuffers.
            this.audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            this.audioEncoding = true;
            // 启动录音线程
            int minAudioSize = AudioRecord.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is twice the minimum, capped at 16384 and never below the minimum: a
            // minimum of 3840 gives 7680, 10000 gives 20000 capped to 16384, and 20000 gives
            // 40000, capped to 16384, then raised back to 20000.
            int bufferSize = 2 * minAudioSize;
            if (bufferSize > 16384) {
                bufferSize = 16384;
            }
            if (bufferSize < minAudioSize) {
                bufferSize = minAudioSize;
            }
            WLogger.i(TAG, "Audio init：minAudioSize=" + minAudioSize + "，bufferSize=" + bufferSize);


            this.audioRecord = new AudioRecord(audioSource, this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            int audioRecordState = this.audioRecord.getState();
            // Any other state means the recorder cannot be used.
            if (audioRecordState != AudioRecord.STATE_INITIALIZED) {
                WLogger.i(TAG, "Audio recorder init failed:" + audioRecordState);
                this.audioRecord.release();
                this.audioRecord = null;
                this.audioCodec.release();
                this.audioCodec = null;
                return false;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each read takes up to 2048 bytes, which is 1024 mono 16-bit samples, or 64
                    // ms at 16000 Hz.
                    byte[] buffer = new byte[2048];
                    // 开始录制
                    WLogger.d(TAG, "start audio recording");
                    audioRecord.startRecording();
                    WLogger.d(TAG, "start audio recording end");
                    while (!recordStopped) {
                        int bufferReadSize = audioRecord.read(buffer, 0, 2048);
                        if (bufferReadSize > 0) {
                            // 缓冲区会被下一次读取覆盖，入队时保存一份拷贝
                            AudioFrame audioFrame = new AudioFrame(System.nanoTime(), buffer.clone());
                            audioFrameQueue.add(audioFrame);
                            if (audioDataCallback != null) {
                                // The callback gets the shared read buffer and not the queued
                                // copy, so its contents change on the next read.
                                audioDataCallback.onAudioData(buffer);
                            }
                        }

                    }
                    // 停止录制, 最后一个包推送出去
                    WLogger.d(TAG, "Audio push last buffer");
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
            }).start();

            // Runs the encode loop: poll a chunk, queue it as input, then dequeue at most one
            // output buffer and write it to the muxer.
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (encodeAudio) {
                        WLogger.d(TAG, "onAudioStart");
                        try {
                            audioCodec.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            WLogger.e(TAG, "onAudioStart error:" + e.toString());
                            return;
                        }
                        MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
                        recordStopped = false;
                        while (!recordStopped) {
                            // 从音频队列取出音频帧进行编码
                            AudioFrame audioFrame = audioFrameQueue.poll();
                            if (audioFrame == null) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    WLogger.e(TAG, e.getLocalizedMessage());
                                }
                                continue;
                            }
                            try {
                                byte[] audioBuffer = audioFrame.data;
                                // A videoStartNanos of 0 means video has not started. Audio read
                                // before that is dropped, so audio times are measured from the
                                // video start. It is dropped before an input buffer is taken, so
                                // the codec keeps all its buffers.
                                if (videoStartNanos == 0L) {
                                    WLogger.w(TAG, "video not started!return");
                                    continue;
                                }
                                // For example, a chunk read at 5,000,000,000 ns with video started
                                // at 4,000,000,000 ns gets 1,000,000,000 ns, which is a
                                // presentation time of 1,000,000 µs.
                                long nanos = audioFrame.timestamp - videoStartNanos;
                                // Chunks read before video started can still be in the queue; they
                                // are dropped so no negative time reaches the codec.
                                if (nanos < 0L) {
                                    WLogger.w(TAG, "video not started!");
                                    continue;
                                }
                                long micros = nanos / 1000L;
                                // 音频输入数据送入编码器
                                int inIndex = audioCodec.dequeueInputBuffer(10000L);
                                if (inIndex >= 0) {
                                    ByteBuffer inBuffer = getInputBuffer(CodecType.AudioType, inIndex);
                                    inBuffer.clear();
                                    inBuffer.limit(audioBuffer.length);
                                    inBuffer.put(audioBuffer);
                                    // Once stopEncoding clears audioEncoding, this chunk carries
                                    // END_OF_STREAM and recordStopped ends the loop after this
                                    // pass.
                                    if (audioEncoding) {
                                        audioCodec.queueInputBuffer(inIndex, 0, audioBuffer.length, micros, 0);
                                    } else {
                                        WLogger.d(TAG, "End of audio stream");
                                        recordStopped = true;
                                        audioCodec.queueInputBuffer(inIndex, 0, audioBuffer.length, micros, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    }
                                    ++audioFrameCount;
                                }
                                // 从编码器拿编码后的音频数据
                                int outIndex = audioCodec.dequeueOutputBuffer(audioBufferInfo, 10000L);

                                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    WLogger.i(TAG, "获得编码器输出缓存区超时");
                                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                    WLogger.d(TAG, "audio INFO_OUTPUT_FORMAT_CHANGED,编码器输出缓存区格式改变，添加音频轨道到混合器");
                                    MediaFormat audioNewFormat = audioCodec.getOutputFormat();
                                    addTrack(CodecType.AudioType, audioNewFormat);
                                } else {
                                    if (outIndex >= 0) {
                                        // Codec-config data is carried by the output format
                                        // already passed to addTrack, so it is not written as a
                                        // sample.
                                        if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                            WLogger.i(TAG, "编码数据被消费，audio BufferInfo的size属性置0");
                                            audioBufferInfo.size = 0;
                                        }
                                        if (audioBufferInfo.size > 0) {
                                            ByteBuffer outBuffer = getOutputBuffer(CodecType.AudioType, outIndex);
                                            if (outBuffer != null) {
                                                outBuffer.position(audioBufferInfo.offset);
                                                outBuffer.limit(audioBufferInfo.offset + audioBufferInfo.size);
                                                // 写数据
                                                synchronized (muxer) {
                                                    muxer.writeSampleData(audioTrackIndex, outBuffer, audioBufferInfo);
                                                }
                                            }
                                        }
                                        // Every dequeued buffer is returned, including ones that
                                        // wrote nothing, so the codec can reuse it.
                                        audioCodec.releaseOutputBuffer(outIndex, false);
                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                WLogger.e(TAG, ex.toString());
                            }
                        }
                        WLogger.d(TAG, "Audio encoder stop");
                    }
                }
            });
            audioThread.start();
        } catch (Exception e) {
            WLogger.e(TAG, "startAudioEncoding failed:" + e.toString());
            WLogger.e(TAG, Log.getStackTraceString(e.getCause()));
            e.printStackTrace();
            return false;
        }
        // Returns false when the encoder is not available, the recorder fails to initialize or
        // the setup throws.
        return true;

    }

    public enum CodecType {
        VideoType,
        AudioType,
    }

    /**
     * Receives each raw PCM chunk on the recording thread, right after the chunk is queued.
     */
    public interface AudioDataCallback {
        void onAudioData(byte[] data);
    }

    /**
     * Set to null by stopAudioRecord, which stops the forwarding.
     */
    public WillVideoEncoder.AudioDataCallback audioDataCallback;

    /**
     * A chunk's System.nanoTime at read time paired with its own copy of the read buffer.
     */
    final class AudioFrame {
        long timestamp;
        byte[] data;

        public AudioFrame(long timestamp, byte[] data) {
            this.timestamp = timestamp;
            this.data = data;
        }
    }

    /**
     * Entry type of videoFrameQueue: a timestamp paired with a frame's bytes.
     */
    public final class EncodeFrame {
        public long timestamp;
        public byte[] data;

        public EncodeFrame(long timestamp, byte[] data) {
            this.timestamp = timestamp;
            this.data = data;
        }
    }
}
