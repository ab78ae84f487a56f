/*
 * Starts audio encoding and, if that succeeds, prepares H.264 video encoding on the handler's
 * WillVideoEncoder. It creates the MP4 muxer, stores the frame size, allocates the scratch arrays
 * that EncodeFrameTask converts frames into, picks a codec and colour format, and configures and
 * starts the codec. Each step runs only if the one before it succeeded; a failure is logged and
 * the rest are skipped. The return value is just the audio start result, and video readiness is
 * signalled by setting audioEncoding to true at the end.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.RecordParams;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.WillVideoEncoder;

import java.io.File;
import java.util.concurrent.Callable;

public final class StartEncodingCallable implements Callable<Object> {
    final PreviewFrameHandler handler;

    public StartEncodingCallable(PreviewFrameHandler handler) {
        this.handler = handler;
    }

    @Override
    public Object call() throws Exception {
        boolean success = this.handler.videoEncoder.startAudioEncoding(
                true, handler.encodeConfig.audioBitRate, handler.encodeConfig.sampleRate,
                handler.encodeConfig.audioSource);
        if (success) {
            WillVideoEncoder encoder = handler.videoEncoder;
            RecordParams config = handler.encodeConfig;
            File file = new File(handler.outputPath);
            int width = config.width;
            int height = config.height;
            int frameIndex = config.frameIndex;
            int bitrate = config.bitrate;
            int frameRate = config.frameRate;
            int iFrameInterval = config.iFrameInterval;
            try {
                // Any existing file at outputPath is deleted first. If resolving the path or
                // creating the muxer throws, the method returns success without any video set-up.
                file.delete();
                String path = file.getCanonicalPath();
                if (encoder.muxer == null) {
                    encoder.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return success;
            }
            WLogger.d("WillVideoEncoder", "startEncoding:" + width + "," + height + ",bitrate=" + bitrate);
            // When the encoder is not available, the video set-up is skipped and success is still
            // returned.
            if (encoder.available) {
                WillVideoEncoder.sFrameWidth = width;
                WillVideoEncoder.sFrameHeight = height;
                encoder.frameIndex = frameIndex;
                // One YUV 4:2:0 frame takes width*height*3/2 bytes, so 1280x720 gives 1,382,400,
                // and each of the three arrays gets that size.
                int frameSize = width * height * 3 / 2;
                encoder.headerBytes = new byte[frameSize];
                encoder.ppsBytes = new byte[frameSize];
                encoder.spsBytes = new byte[frameSize];
                encoder.outputFile = file;

                boolean muxerReady = false;
                try {
                    String path = file.getCanonicalPath();
                    WLogger.d("WillVideoEncoder", "new MediaMuxer");
                    // If the muxer was created above, it is kept, and this block only resolves the
                    // path again.
                    if (encoder.muxer == null) {
                        encoder.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    }
                    muxerReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.w("WillVideoEncoder", "Unable to get path for " + file + "," + e.toString());
                }

                if (muxerReady) {
                    WLogger.d("WillVideoEncoder", "selectCodec");
                    // A null result means no video/avc encoder was found, and the set-up ends
                    // without a codec.
                    MediaCodecInfo codecInfo = WillVideoEncoder.findEncoder("video/avc");
                    if (codecInfo == null) {
                        WLogger.e("WillVideoEncoder", "Unable to find an appropriate codec for video/avc");
                    } else {
                        WLogger.i("WillVideoEncoder", "found codec: " + codecInfo.getName());
                        // The semi-planar format is set first as the value used if selection
                        // fails.
                        encoder.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                        try {
                            // If selection throws, colorFormat falls back to the default but
                            // codecColorFormat keeps its old value.
                            encoder.codecColorFormat = encoder.colorFormat =
                                    WillVideoEncoder.findColorFormat(codecInfo, "video/avc");
                        } catch (Exception e) {
                            e.printStackTrace();
                            WLogger.e("WillVideoEncoder", "Unable to find color format use default");
                            encoder.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                        }

                        boolean codecCreated = false;
                        try {
                            encoder.videoCodec = MediaCodec.createByCodecName(codecInfo.getName());
                            WLogger.d("WillVideoEncoder", "Create videoEncoder createByCodecName");
                            codecCreated = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            WLogger.w("WillVideoEncoder", "Unable to create MediaCodec " + e.toString());
                        }

                        if (codecCreated) {
                            boolean configured = false;
                            try {
                                // The configured size must match the frames EncodeFrameTask feeds
                                // in; that code swaps the sizes for the same rotation values 5 to
                                // 8 in its RotateSetting branch.
                                int rotate = RotateSetting.getRotate();
                                int videoWidth = WillVideoEncoder.sFrameWidth;
                                int videoHeight = WillVideoEncoder.sFrameHeight;
                                // 旋转90/270度时宽高互换
                                if (rotate == 5 || rotate == 6 || rotate == 7 || rotate == 8) {
                                    videoWidth = WillVideoEncoder.sFrameHeight;
                                    videoHeight = WillVideoEncoder.sFrameWidth;
                                }
                                MediaFormat format = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
                                // Following MediaFormat's keys, bitrate is in bits per second and
                                // i-frame-interval is in seconds.
                                format.setInteger("bitrate", bitrate);
                                format.setInteger("frame-rate", frameRate);
                                format.setInteger("color-format", encoder.colorFormat);
                                format.setInteger("i-frame-interval", iFrameInterval);
                                // A null surface and null crypto mean input arrives through byte
                                // buffers. start must follow configure, and if either throws,
                                // configured stays false.
                                encoder.videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                                encoder.videoCodec.start();
                                configured = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                WLogger.e("WillVideoEncoder", "encoder configure failed:" + e.toString());
                            }
                            if (configured) {
                                WLogger.i("WillVideoEncoder", "Initialization complete. Starting encoder..."
                                        + Thread.currentThread().getName());
                                encoder.audioEncoding = true;
                            }
                        }
                    }
                }
            }
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
