/*
 * Encodes at most one queued camera frame per run into H.264 and hands at most one encoded sample
 * to the MP4 muxer. It works on shared state in the handler's WillVideoEncoder: the frame queue,
 * the scratch arrays sized when encoding starts, the codec, the frame counter and start timestamp,
 * and the flag marking the first written key frame. Nothing happens until recording is on and the
 * encoder reports both available and audioEncoding; StartEncodingCallable sets audioEncoding once
 * the codec is configured and started. Each frame is rotated, converted by mp4Jni into spsBytes
 * and queued as codec input, and then one output buffer is drained.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.WillVideoEncoder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.YuvRotator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public final class EncodeFrameTask implements Runnable {
    final PreviewFrameHandler handler;


    public EncodeFrameTask(PreviewFrameHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // 正在录像且编码器已就绪
        if (!handler.recordingVideo || handler.videoEncoder == null || !handler.videoEncoder.available
                || !handler.videoEncoder.audioEncoding) {
            return;
        }

        // 已请求停止且队列为空时不再处理
        if (handler.videoEncoder.stopRequested && handler.videoEncoder.videoFrameQueue.size() == 0) {
            return;
        }

        // 取出待编码的帧
        WillVideoEncoder.EncodeFrame frame = handler.videoEncoder.videoFrameQueue.poll();
        // poll returns null on an empty queue, so both a missing frame and a frame with no bytes
        // lead to the wait below.
        byte[] currentData = frame != null ? frame.data : null;
        // 暂无数据时等待新帧
        if (currentData == null || currentData.length == 0) {
            // The latch is replaced while holding stopLock, and await then blocks this thread
            // until that latch reaches zero. The queue is then polled once more; if it is still
            // empty, currentData stays null and the run ends without encoding.
            synchronized (handler.videoEncoder.stopLock) {
                handler.videoEncoder.stopLatch = new CountDownLatch(1);
            }
            try {
                handler.videoEncoder.stopLatch.await();
            } catch (InterruptedException e) {
                // An interrupt only prints the trace, and the second poll still runs.
                e.printStackTrace();
            }
            frame = handler.videoEncoder.videoFrameQueue.poll();
            currentData = frame != null ? frame.data : null;
        }

        if (currentData != null) {
            try {
                // 参数初始化获取
                final int width = WillVideoEncoder.sFrameWidth;
                final int height = WillVideoEncoder.sFrameHeight;

                // 旋转图片
                int rotate = Integer.parseInt(Param.getRolateInfo());
                if (rotate == 90) {
                    // After a quarter turn the frame is height wide and width tall, so
                    // NV21ToTarget receives the sizes swapped. Its converted output is written
                    // into spsBytes, which then replaces currentData.
                    currentData = YuvRotator.rotateNv12(currentData, width, height);
                    handler.videoEncoder.mp4Jni.NV21ToTarget(currentData, handler.videoEncoder.spsBytes, height, width,
                            handler.videoEncoder.colorFormat, handler.videoEncoder.frameIndex,
                            handler.videoEncoder.headerBytes, handler.videoEncoder.ppsBytes);
                    currentData = handler.videoEncoder.spsBytes;
                } else if (rotate == 270) {
                    currentData = YuvRotator.rotateNv21(currentData, width, height);
                    handler.videoEncoder.mp4Jni.NV21ToTarget(currentData, handler.videoEncoder.spsBytes, height, width,
                            handler.videoEncoder.colorFormat, handler.videoEncoder.frameIndex,
                            handler.videoEncoder.headerBytes, handler.videoEncoder.ppsBytes);
                    currentData = handler.videoEncoder.spsBytes;
                } else {
                    // 硬编旋转配置
                    rotate = RotateSetting.getRotate();
                    // Here RotateSetting decides the rotation. The values 5 to 8 swap width and
                    // height, the same swap StartEncodingCallable applies when it configures the
                    // codec, so the converted frame matches the configured size.
                    currentData = RotateSetting.rotateRawCamDataNew(rotate, currentData, width, height);
                    boolean swapSize = rotate == 5 || rotate == 6 || rotate == 7 || rotate == 8;
                    int lastWidth = swapSize ? height : width;
                    int lastHeight = swapSize ? width : height;
                    handler.videoEncoder.mp4Jni.NV21ToTarget(currentData, handler.videoEncoder.spsBytes, lastWidth, lastHeight,
                            handler.videoEncoder.colorFormat, handler.videoEncoder.frameIndex,
                            handler.videoEncoder.headerBytes, handler.videoEncoder.ppsBytes);
                    currentData = handler.videoEncoder.spsBytes;
                }

                // 获得输入输出缓存数据流
                int inputBufferIndex = handler.videoEncoder.videoCodec.dequeueInputBuffer(10000L);
                // The start time is taken while no frame has been queued yet. videoFrameCount
                // grows only when a buffer is queued, so if the first frame is dropped, the next
                // one becomes the start.
                if (handler.videoEncoder.videoFrameCount == 0) {
                    handler.videoEncoder.videoStartNanos = frame.timestamp; // 记录首帧时间戳
                }
                // Example: a frame 33,000,000 ns after the first gives a pts of 33,000
                // microseconds, the unit queueInputBuffer expects.
                long pts = (frame.timestamp - handler.videoEncoder.videoStartNanos) / 1000; // 当前帧相对首帧的时间

                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = handler.videoEncoder.getInputBuffer(WillVideoEncoder.CodecType.VideoType, inputBufferIndex);
                    inputBuffer.clear();
                    // The whole spsBytes array is queued, so the input size is its length,
                    // width*height*3/2.
                    inputBuffer.put(currentData);
                    handler.videoEncoder.videoCodec.queueInputBuffer(inputBufferIndex, 0, currentData.length, pts, 0);
                    handler.videoEncoder.videoFrameCount++;
                }

                MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
                //输出编码数据
                int outputBufferIndex = handler.videoEncoder.videoCodec.dequeueOutputBuffer(outputInfo, 10000L);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    WLogger.e("WillVideoEncoder", "video No output from encoder available,获得编码器输出缓存区超时");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat encodeFormat = handler.videoEncoder.videoCodec.getOutputFormat();
                    // addTrack registers the video track using the codec's output format. No
                    // sample is written on this run.
                    handler.videoEncoder.addTrack(WillVideoEncoder.CodecType.VideoType, encodeFormat);
                    WLogger.i("WillVideoEncoder", "编码器输出缓存区格式改变，添加视频轨道到混合器");
                } else {
                    if (outputBufferIndex < 0) {
                        WLogger.e("WillVideoEncoder", "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
                    } else {// 得到有效输出
                        if (outputBufferIndex < 0) {
                            return;
                        }
                        ByteBuffer encodeData = handler.videoEncoder.getOutputBuffer(WillVideoEncoder.CodecType.VideoType, outputBufferIndex);
                        if (encodeData == null) {
                            WLogger.e("WillVideoEncoder", "encoderOutputBuffer " + outputBufferIndex + " was null");
                        } else {
                            // adjust the ByteBuffer values to match BufferInfo
                            encodeData.position(outputInfo.offset);
                            // Position and limit are set so that the muxer writes exactly the
                            // bytes that BufferInfo describes.
                            encodeData.limit(outputInfo.offset + outputInfo.size);

                            // The low five bits of the byte at absolute index 4, just after a
                            // four-byte start code, give the H.264 NAL unit type: 5 is an IDR
                            // frame, 7 is SPS and 8 is PPS.
                            int nalUnitType = (encodeData.get(4) & 0x1F);
                            // A null or empty model becomes the empty string, which fails the
                            // model check below and so takes the filtered path.
                            String model = Param.getDeviceModel();
                            if (TextUtils.isEmpty(model)) {
                                model = "";
                            }

                            // Models whose name contains the checked text write every buffer
                            // unfiltered, configuration NAL units included.
                            if (model.contains("Pixel")) { // Pixel机型所有帧直接写入
                                // Each writeSampleData call holds the muxer's monitor, so writers
                                // that also lock it cannot interleave with this one.
                                synchronized (handler.videoEncoder.muxer) {
                                    handler.videoEncoder.muxer.writeSampleData(handler.videoEncoder.videoTrackIndex, encodeData, outputInfo);
                                }
                            } else {
                                // On other models, SPS and PPS buffers are skipped, and nothing is
                                // written until the first IDR frame sets videoStarted, so the file
                                // begins on a key frame.
                                if (nalUnitType == 7 || nalUnitType == 8) {
                                    WLogger.i("WillVideoEncoder", "------PPS、SPS帧(非图像数据)，忽略-------");
                                } else if (nalUnitType == 5) {// i帧，标志起始写入帧
                                    synchronized (handler.videoEncoder.muxer) {
                                        handler.videoEncoder.muxer.writeSampleData(handler.videoEncoder.videoTrackIndex, encodeData, outputInfo);
                                    }
                                    handler.videoEncoder.videoStarted = true;
                                } else {
                                    // 已写入过i帧后才写入其他帧
                                    if (handler.videoEncoder.videoStarted) {
                                        synchronized (handler.videoEncoder.muxer) {
                                            handler.videoEncoder.muxer.writeSampleData(handler.videoEncoder.videoTrackIndex, encodeData, outputInfo);
                                        }
                                    }
                                }
                            }
                        }
                        // The buffer goes back to the codec after every valid index, whether its
                        // data was written, skipped or null. Passing false means it is not
                        // rendered to a surface.
                        handler.videoEncoder.videoCodec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                }

            } catch (Exception e) {
                //打印堆栈错误，否则看不到错误原因
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String exceptionStr = sw.toString();
                try {
                    sw.close();
                    pw.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                WLogger.e("WillVideoEncoder", exceptionStr);
                e.printStackTrace();
            }
        }
    }
}
