// Stand-in for the face verification SDK's entry point (SDK not served; an identity service).
// Like the real SDK it loads the will mode by class name
// ("com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.WbFaceWillImpl") and drives it through
// WbFaceModeInterface: login at init, then on start the will resources, the will page (added to
// the calling Activity's content view), camera frames from the attached WbCamera, the result
// request and the video upload. All network calls go to the face service at
// WeOkHttpProvider.getPathEnv(). Listeners are called on the main thread.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceWillModeResult;
import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.facelight.process.LightFaceMode;
import com.tencent.cloud.huiyansdkface.facelight.process.WbCamera;
import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeInterface;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WbCloudFaceVerifySdk {
    private static final String TAG = "WbCloudFaceVerifySdk";
    static final String WILL_MODE_CLASS = "com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.WbFaceWillImpl";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    private final Handler main = new Handler(Looper.getMainLooper());
    private WbFaceModeInterface mode;
    private InputData inputData;
    private Bundle settings;
    private boolean willMode;
    private volatile boolean loggedIn;
    private Session session;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    public void initSdk(Context context, Bundle bundle, WbCloudFaceVerifyLoginListener listener) {
        init(context, bundle, false, listener);
    }

    public void initWillSdk(Context context, Bundle bundle, WbCloudFaceVerifyLoginListener listener) {
        init(context, bundle, true, listener);
    }

    private void init(Context context, Bundle bundle, boolean will, final WbCloudFaceVerifyLoginListener listener) {
        InputData in = (InputData) bundle.getSerializable("inputData");
        WLogger.enabled = bundle.getBoolean("isEnableLog", false);
        String missing = in == null ? "inputData" : TextUtils.isEmpty(in.faceId) ? "faceId"
                : TextUtils.isEmpty(in.agreementNo) ? "orderNo" : TextUtils.isEmpty(in.openApiAppId) ? "appId"
                : TextUtils.isEmpty(in.openApiNonce) ? "nonce" : TextUtils.isEmpty(in.openApiUserId) ? "userId"
                : TextUtils.isEmpty(in.openApiSign) ? "sign" : TextUtils.isEmpty(in.keyLicence) ? "licence" : null;
        if (missing != null) {
            final WbFaceError error = new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数有误", missing + " is empty");
            main.post(() -> listener.onLoginFailed(error));
            return;
        }
        inputData = in;
        settings = bundle;
        willMode = will;
        loggedIn = false;
        Param.setAppId(in.openApiAppId);
        Param.setUserId(in.openApiUserId);
        Param.setOrderNo(in.agreementNo);
        Param.setFaceId(in.faceId);
        WbFaceModeInterface light = new LightFaceMode();
        if (will) {
            try {
                mode = (WbFaceModeInterface) Class.forName(WILL_MODE_CLASS)
                        .getConstructor(WbFaceModeInterface.class).newInstance(light);
            } catch (Exception e) {
                final WbFaceError error = new WbFaceError("WBFaceErrorDomainParams", "11000", "意愿表达模块缺失", e.toString());
                main.post(() -> listener.onLoginFailed(error));
                return;
            }
        } else {
            mode = light;
        }
        mode.onStartFaceVerify(context);
        mode.login(in.openApiNonce, in.openApiSign, System.currentTimeMillis(), new ProcessCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                loggedIn = true;
                main.post(listener::onLoginSuccess);
            }

            @Override
            public void onFailed(WbFaceInnerError error) {
                main.post(() -> listener.onLoginFailed(WbFaceError.from(error)));
            }

            @Override
            public void onUiNetworkRetryTip() {
            }
        });
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        final Session s = new Session(listener);
        session = s;
        if (!loggedIn || mode == null) {
            s.fail(new WbFaceError("WBFaceErrorDomainParams", "11000", "SDK未初始化", "init did not succeed"));
            return;
        }
        // Here the stub always ends the run with error 41101 if the session was set up through
        // initSdk, unlike the real SDK, which runs an ordinary face check in that mode.
        if (!willMode) {
            s.fail(new WbFaceError("WBFaceErrorDomainNativeProcess", "41101", "不支持的认证模式",
                    "plain face compare is not part of the stand-in"));
            return;
        }
        for (Map.Entry<String, PermissionInfo.PermissionTip> p : mode.getPermissionList().permissions.entrySet()) {
            if (context.checkSelfPermission(p.getKey()) != PackageManager.PERMISSION_GRANTED) {
                s.fail(new WbFaceError("WBFaceErrorDomainNativeProcess", "41002", p.getValue().setupTip,
                        p.getValue().deniedReason));
                return;
            }
        }
        if (!(context instanceof Activity)) {
            s.fail(new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数有误", "context is not an Activity"));
            return;
        }
        final WbCamera camera = WbCamera.get();
        if (camera == null) {
            s.fail(new WbFaceError("WBFaceErrorDomainNativeProcess", "41003", "相机不可用", "no camera attached"));
            return;
        }
        s.camera = camera;
        s.fragmentManager = ((Activity) context).getFragmentManager();
        Param.setRolateInfo(String.valueOf(camera.orientation));
        RotateSetting.setRotate(camera.orientation == 180 ? 3 : 1);
        mode.onEnterFaceLivePage(new WbUiTips());
        mode.getFaceResource(false, "zh_cn", new ProcessCallback<WbFaceWillRes>() {
            @Override
            public void onSuccess(final WbFaceWillRes res) {
                main.post(() -> startWill(s, res));
            }

            @Override
            public void onFailed(WbFaceInnerError error) {
                s.fail(WbFaceError.from(error));
            }

            @Override
            public void onUiNetworkRetryTip() {
            }
        });
    }

    private void startWill(final Session s, final WbFaceWillRes res) {
        if (s.done) {
            return;
        }
        s.willRes = res;
        WillParam p = new WillParam();
        p.willRes = res;
        p.playVoice = settings.getBoolean("playVoice", false);
        p.recordWillVideo = settings.getBoolean("recordWillVideo", false);
        p.previewWidth = s.camera.width;
        p.previewHeight = s.camera.height;
        mode.startWill(s.fragmentManager, android.R.id.content, p, new WbWillVideoEncodeFinishCallback() {
            @Override
            public void onEncodingComplete(File videoFile) {
                s.video = videoFile;
                s.videoLatch.countDown();
            }
        }, new WbWillFinishCallback() {
            @Override
            public void onWillFinish(boolean success, String willCode, String willMsg, String bestImage) {
                main.post(() -> willFinished(s, success, willCode, willMsg, bestImage));
            }
        }, new WbWillProcessCallback() {
            @Override
            public void onMuteChanged(boolean mute) {
                WLogger.d(TAG, "mute:" + mute);
            }
        });
        s.pumpFrames(mode);
        // The will page ends the step itself; this only catches a page that never reports.
        main.postDelayed(s.watchdog = () -> willFinished(s, false, "41007", "身份识别已超时", null),
                p.answerTimeoutMs + 10000);
    }

    private void willFinished(final Session s, boolean success, final String willCode, final String willMsg,
                              final String bestImage) {
        if (s.done || s.willEnded) {
            return;
        }
        s.willEnded = true;
        s.pumping = false;
        main.removeCallbacks(s.watchdog);
        mode.stopWill(s.fragmentManager);
        if (!success) {
            s.finish(willCode, willMsg, null, new WbFaceError("WBFaceErrorDomainWillProcess", willCode, willMsg, willMsg));
            return;
        }
        final int willType = Integer.parseInt(s.willRes.willType);
        new Thread(() -> {
            byte[] video = null;
            try {
                if (settings.getBoolean("recordWillVideo", false) && s.videoLatch.await(5, TimeUnit.SECONDS)) {
                    try (DataInputStream in = new DataInputStream(new FileInputStream(s.video))) {
                        video = new byte[(int) s.video.length()];
                        in.readFully(video);
                    }
                }
            } catch (Exception e) {
                WLogger.w(TAG, "will video not read:" + e);
            }
            final File videoFile = video == null ? null : s.video;
            mode.getFaceResult(willType, video, null, bestImage, null, null, null, Param.getOrderNo(),
                    null, null, null, inputData.openApiNonce, new ProcessCallback<FaceWillResult>() {
                        @Override
                        public void onSuccess(final FaceWillResult result) {
                            if (videoFile == null || !settings.getBoolean("videoUpload", false)) {
                                s.pass(result);
                                return;
                            }
                            mode.uploadFaceWillVideo(willType, Param.getUserId(), videoFile.getPath(), new ProcessCallback() {
                                @Override
                                public void onSuccess(Object ignored) {
                                    s.pass(result);
                                }

                                @Override
                                public void onFailed(WbFaceInnerError error) {
                                    s.fail(WbFaceError.from(error));
                                }

                                @Override
                                public void onUiNetworkRetryTip() {
                                }
                            });
                        }

                        @Override
                        public void onFailed(WbFaceInnerError error) {
                            s.fail(WbFaceError.from(error));
                        }

                        @Override
                        public void onUiNetworkRetryTip() {
                        }
                    });
        }, "wb-will-result").start();
    }

    public void release() {
        Session s = session;
        if (s != null) {
            s.pumping = false;
            s.done = true;
            main.removeCallbacks(s.watchdog);
        }
        session = null;
        loggedIn = false;
        mode = null;
    }

    /** One verification run. */
    private final class Session {
        final WbCloudFaceVerifyResultListener listener;
        final CountDownLatch videoLatch = new CountDownLatch(1);
        WbCamera camera;
        FragmentManager fragmentManager;
        WbFaceWillRes willRes;
        volatile File video;
        volatile boolean pumping;
        volatile boolean done;
        boolean willEnded;
        Runnable watchdog;

        Session(WbCloudFaceVerifyResultListener listener) {
            this.listener = listener;
        }

        void pumpFrames(final WbFaceModeInterface mode) {
            pumping = true;
            final long interval = 1000L / Math.max(1, camera.fps);
            new Thread(() -> {
                while (pumping) {
                    byte[] frame = camera.source.nextFrame();
                    if (frame != null) {
                        mode.onPreviewFrame(frame);
                    }
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "wb-camera").start();
        }

        void pass(FaceWillResult r) {
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.isSuccess = true;
            result.orderNo = r.orderNo;
            result.similarity = r.similarity;
            result.liveRate = r.liveRate;
            result.willResult = new WbFaceWillModeResult(r.willCode == null ? "0" : r.willCode, r.willMsg);
            deliver(result);
        }

        void fail(WbFaceError error) {
            finish(null, null, null, error);
        }

        void finish(String willCode, String willMsg, String orderNo, WbFaceError error) {
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.orderNo = orderNo;
            result.error = error;
            if (willCode != null) {
                result.willResult = new WbFaceWillModeResult(willCode, willMsg);
            }
            deliver(result);
        }

        private void deliver(final WbFaceVerifyResult result) {
            pumping = false;
            main.post(() -> {
                if (done) {
                    return;
                }
                done = true;
                main.removeCallbacks(watchdog);
                if (mode != null) {
                    mode.onQuitFaceLivePage();
                }
                listener.onFinish(result);
            });
        }
    }
}
