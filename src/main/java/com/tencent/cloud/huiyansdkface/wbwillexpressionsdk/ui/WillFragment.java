/*
 * The host sets willParam and the callbacks before the view exists, since onCreateView and
 * startRecording read willParam directly. onStart fills previewFrameHandler with the encoder, WAV
 * cache, VolumeDetector and listeners and starts encoding on ExecutorHelper's thread. The
 * detector's end report is posted to the main thread, where answerEnded ends recording and either
 * finishes at once or hands the WAV to asrClient, whose outcome is posted back to finish.
 * answerEnded and finished are only touched on the main thread and make each of these steps run
 * once.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr.AsrCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr.WillAsrClient;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.PreviewFrameHandler;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.RecordStartCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.StartEncodingCallable;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.VolumeDetector;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.executor.ExecutorHelper;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.AudioConfig;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.RecordStartListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.PcmWavEncoder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.RecordCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.WillVideoEncoder;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 意愿表达页面: shows the question, records the answer (audio, and video from the preview frames
 * WbFaceWillImpl.onPreviewFrame hands to previewFrameHandler), ends it when VolumeDetector reports
 * silence after speech or the answer time runs out, sends the audio to the speech check and
 * reports to finishCallback: willCode "0" passed, "41000" cancelled, "41007" no answer in time.
 */
public class WillFragment extends Fragment {
    private static final String TAG = "WillFragment";

    /**
     * Must be set before onCreateView; it supplies the question, the preview size, the detector
     * limits and the will type.
     */
    public WillParam willParam;
    /**
     * Read once in finish; if null, the result is dropped.
     */
    public WbWillFinishCallback finishCallback;
    public WbWillProcessCallback processCallback;
    public WbWillVideoEncodeFinishCallback videoEncodeFinishCallback;
    public PreviewFrameHandler previewFrameHandler = new PreviewFrameHandler();
    /** Set to have the next preview frame taken as the best image. */
    public volatile boolean pendingFrame;
    /**
     * A single thread apart from ExecutorHelper's; onDestroy shuts it down, after which new tasks
     * are rejected.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written by FrameSubmitTask.run and read in finish; volatile so a write from another thread
     * is seen, and null if no frame was converted before finish.
     */
    volatile String bestImage;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final WillAsrClient asrClient = new WillAsrClient(2);
    private boolean answerEnded;
    private boolean finished;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFFFFFFFF);
        // A clickable root takes the touches so they do not reach views beneath this page.
        layout.setClickable(true);
        TextView question = new TextView(getActivity());
        question.setText(willParam.willRes.content.question);
        question.setTextSize(18);
        question.setPadding(48, 48, 48, 48);
        layout.addView(question);
        TextView cancel = new TextView(getActivity());
        cancel.setText("取消");
        cancel.setPadding(48, 24, 48, 24);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording is cancelled first because finish stops nothing; finish then sets both
                // flags, so a later detector report is ignored.
                previewFrameHandler.cancelRecording();
                finish(false, "41000", "身份识别已取消");
            }
        });
        layout.addView(cancel);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after each stop and start, so recording starts only if it is not
        // running and the answer has not ended.
        if (!answerEnded && !previewFrameHandler.running) {
            startRecording();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        asrClient.isCancelled = true;
        // answerEnded already cancelled recording when it ran, so it is cancelled here only if the
        // answer is still open.
        if (!answerEnded) {
            previewFrameHandler.cancelRecording();
        }
        executor.shutdown();
    }

    /**
     * Every member of the handler is set before running is raised and encoding is submitted.
     */
    private void startRecording() {
        final PreviewFrameHandler handler = previewFrameHandler;
        handler.encodeConfig.width = willParam.previewWidth;
        handler.encodeConfig.height = willParam.previewHeight;
        // A fixed name in the cache directory, so each recording writes over the last file.
        handler.outputPath = new File(getActivity().getCacheDir(), "wb_will_video.mp4").getPath();
        handler.videoEncoder = new WillVideoEncoder(new WbWillVideoEncodeFinishCallback() {
            @Override
            public void onEncodingComplete(File videoFile) {
                // Read at completion time, so the callback may be set after recording starts.
                WbWillVideoEncodeFinishCallback callback = videoEncodeFinishCallback;
                if (callback != null) {
                    callback.onEncodingComplete(videoFile);
                }
            }
        });
        handler.videoEncoder.audioDataCallback = handler.audioDataCallback;
        handler.audioCache = new PcmWavEncoder(new AudioConfig(handler.encodeConfig.sampleRate));
        handler.detector = new VolumeDetector(willParam.muteThreshold, willParam.answerTimeoutMs,
                willParam.muteTimeoutMs, true, handler.detectListener);
        handler.levelListener = new RecordCallback() {
            @Override
            public void onMuteChanged(boolean mute) {
                WbWillProcessCallback callback = processCallback;
                if (callback != null) {
                    callback.onMuteChanged(mute);
                }
            }

            @Override
            public void onDetectFinished(final int state) {
                // The report may come from another thread; posting keeps answerEnded and its flags
                // on the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answerEnded(state);
                    }
                });
            }

            @Override
            public void onDecibelChanged(double decibel) {
            }
        };
        handler.recordingAudio = true;
        // The answer timeout is counted from here.
        handler.detector.startTime = System.currentTimeMillis();
        handler.running = true;
        pendingFrame = true;
        // The start result reaches RecordStartCallback on ExecutorHelper's thread; the listener
        // given here only logs it.
        ExecutorHelper.submit(new StartEncodingCallable(handler), new RecordStartCallback(handler, new RecordStartListener() {
            @Override
            public void onResult(boolean success) {
                WLogger.d(TAG, "record start:" + success);
            }
        }));
    }

    /** state 2: the answer ended in silence; state 1: the answer time ran out. */
    private void answerEnded(int state) {
        // Guards against a second report and against a report after cancel or finish.
        if (answerEnded || finished) {
            return;
        }
        answerEnded = true;
        PreviewFrameHandler handler = previewFrameHandler;
        // The speech flag and the audio are read before recording is stopped or cancelled.
        boolean spoke = handler.detector.hasUnmuted;
        // Without an audio cache an empty string is sent as the WAV.
        String wav = handler.audioCache == null ? "" : handler.audioCache.toBase64Wav();
        // The video is stopped only when it was asked for; the recording is cancelled in every
        // case.
        if (willParam.recordWillVideo) {
            handler.stopRecording();
        }
        handler.cancelRecording();
        // State 1 with no speech ends at once with 41007; state 1 after speech and any state 2
        // still go to the speech check.
        if (state == 1 && !spoke) {
            finish(false, "41007", "身份识别已超时");
            return;
        }
        // willType must parse as an int, or parseInt throws here.
        asrClient.requestWillAsr(getActivity().getApplicationContext(), Integer.parseInt(willParam.willRes.willType),
                willParam.willRes.content.id, wav, new AsrCallback() {
                    @Override
                    public void onAsrSuccess() {
                        finishOnMain(true, "0", "意愿表达通过");
                    }

                    @Override
                    public void onAsrFailed(WeReq.ErrType errType, int code, String message) {
                        // Every network failure maps to 51100, whatever errType and code were.
                        finishOnMain(false, "51100", "网络异常");
                    }

                    @Override
                    public void onAsrError(boolean isFinal, WbFaceInnerError e) {
                        // The inner error's code and desc are passed on as they are.
                        finishOnMain(false, e.code, e.desc);
                    }

                    @Override
                    public void onRetry() {
                        // A retry only logs; the fragment waits for a later success, failure or
                        // error.
                        WLogger.d(TAG, "asr retry");
                    }
                });
    }

    /**
     * ASR callbacks may run off the main thread; posting keeps finish there.
     */
    private void finishOnMain(final boolean success, final String code, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                finish(success, code, msg);
            }
        });
    }

    /**
     * Runs once; it also sets answerEnded so onStart does not restart recording and onDestroy does
     * not cancel it again.
     */
    private void finish(boolean success, String code, String msg) {
        if (finished) {
            return;
        }
        finished = true;
        answerEnded = true;
        WbWillFinishCallback callback = finishCallback;
        if (callback != null) {
            callback.onWillFinish(success, code, msg, bestImage);
        }
    }
}
