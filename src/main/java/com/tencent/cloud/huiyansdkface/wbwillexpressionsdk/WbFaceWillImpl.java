/*
 * Wraps another face-verification mode, forwarding its page lifecycle calls to it, and adds a step
 * in which a WillFragment shows server-supplied question content while camera frames are fed to a
 * video encoder. The login, will-resource, result and video-upload requests each get a fresh key
 * from generateAESKey and encrypt it under a request-specific prefix. Each reply is decrypted with
 * that same key and checked step by step, and the first problem is reported as a WbFaceInnerError
 * through the caller's ProcessCallback. onEnterFaceLivePage resets the retry flags and tips, and
 * onStartFaceVerify supplies the Context used for event tracking. startWill installs the fragment
 * that onPreviewFrame feeds until stopWill removes it, and the result request and the video upload
 * retry once after a network failure.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WbSecureProviders;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.LoginRequest;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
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
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.PreviewFrameHandler;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.EncodeFrameTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.WillVideoEncoder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.executor.ExecutorHelper;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetFaceWillRes;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetWillFaceCompareResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.UploadFaceWillVideo;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillResResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillVideoUploadResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.FrameSubmitTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.WillFragment;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.IOException;
import java.util.Properties;

/**
 * Lifecycle calls update local state and then go on to the delegate. The request methods and the
 * frame handling are done here and report only to the caller's callbacks. The instance keeps
 * per-page state (current fragment, retry flags, tips), so that state reflects one face page at a
 * time.
 */
public class WbFaceWillImpl implements WbFaceModeInterface {

    private static final String TAG = "WbFaceWillImpl";
    /**
     * The wrapped mode. It receives onEnterFaceLivePage, onStartFaceVerify and onQuitFaceLivePage,
     * and runs its own resource fetch first when getFaceResource asks for network tips.
     */
    private WbFaceModeInterface delegate;
    /**
     * Set here only by onStartFaceVerify and passed to every tracking event sent from this class.
     */
    Context context;

    /**
     * The page installed by startWill and cleared by removeFragment. onPreviewFrame reads it to
     * reach the encoder and the pending-frame flag, and drops frames while it is null.
     */
    private WillFragment willFragment;
    /**
     * Set after the first network failure of the result request, so the next failure is reported
     * instead of retried; cleared only in onEnterFaceLivePage.
     */
    private boolean willResultRetried;
    /**
     * Same rule as willResultRetried, for the video upload: one retry after a network failure,
     * then a reported error until onEnterFaceLivePage clears it.
     */
    private boolean uploadVideoRetried;
    /**
     * Used only for the audio-recording entry in getPermissionList, so replacing uiTips never
     * changes those tips.
     */
    private WbWillUiTips willUiTips = new WbWillUiTips();
    /**
     * Default tips until onEnterFaceLivePage replaces them. They supply the camera permission tips
     * and the user-facing messages of the will-resource errors.
     */
    WbUiTips uiTips = new WbUiTips();

    /**
     * Takes the mode to wrap; context, fragment and tips arrive later through the lifecycle calls.
     */
    public WbFaceWillImpl(WbFaceModeInterface delegate) {
        this.delegate = delegate;
    }

    /**
     * With needNetworkTips set, the delegate's own resource fetch must succeed first; its result
     * is discarded and only then is getWillResRequest sent. A delegate failure goes straight to
     * processCallback, and the will request is never made. Without the flag, the will request is
     * sent at once.
     */
    @Override
    public void getFaceResource(boolean needNetworkTips, String currentLanguage, final ProcessCallback<WbFaceWillRes> processCallback) {
        if (needNetworkTips) {
            delegate.getFaceResource(needNetworkTips, currentLanguage, new ProcessCallback() {
                // The delegate's retry tip is swallowed here, so the caller's callback never sees
                // onUiNetworkRetryTip from the delegate's fetch.
                @Override
                public void onUiNetworkRetryTip() {
                }

                @Override
                public void onSuccess(Object result) {
                    getWillResRequest(processCallback);
                }

                @Override
                public void onFailed(WbFaceInnerError error) {
                    processCallback.onFailed(error);
                }
            });
        } else {
            getWillResRequest(processCallback);
        }
    }

    /**
     * All arguments pass unchanged to getWillResult, which holds the decrypt checks and the single
     * retry.
     */
    @Override
    public void getFaceResult(int willType, byte[] videoBytes, byte[] sequenceBytes, String bestQuality,
                              String videoId, String videoCheckStr, FlashReq flashReq,
                              String sendOrderNo, String idCardType, String idCardNumber, String userName, String nonce,
                              final ProcessCallback<FaceWillResult> processCallback) {

        getWillResult(willType, videoBytes, sequenceBytes, bestQuality, videoId, videoCheckStr, flashReq,
                sendOrderNo, idCardType, idCardNumber, userName, nonce, processCallback);
    }

    /**
     * Resource id of the protocol image for this mode.
     */
    @Override
    public int getProtocolImgSrc() {
        return R.mipmap.wbcf_will_protocol;
    }

    /**
     * Builds a fresh list with two entries, camera and audio recording, each holding three tip
     * strings and a fixed text. The camera tips are read from uiTips at call time, so the result
     * depends on whether onEnterFaceLivePage has already replaced them.
     */
    @Override
    public PermissionInfo getPermissionList() {
        PermissionInfo permissionInfo = new PermissionInfo();
        permissionInfo.addPermission(Manifest.permission.CAMERA,
                new PermissionInfo.PermissionTip(uiTips.kyc_camera_open_ios, uiTips.kyc_camera_setup_ios, uiTips.kyc_camera_setup_android, "用户没有授权相机权限"));
        // The audio tips come from willUiTips, not uiTips.
        permissionInfo.addPermission(Manifest.permission.RECORD_AUDIO,
                new PermissionInfo.PermissionTip(willUiTips.kyc_will_audio_open, willUiTips.kyc_will_audio_tip, willUiTips.kyc_will_audio_setup, "用户没有授权录音权限"));

        return permissionInfo;
    }

    @Override
    public void onEnterFaceLivePage(WbUiTips wbUiTips) {
        // Clearing both flags on each page entry gives every visit to the live page one retry for
        // the result request and one for the video upload.
        this.willResultRetried = false;
        this.uploadVideoRetried = false;
        // Later permission lists and will-resource errors use the tips passed in here instead of
        // the defaults.
        uiTips = wbUiTips;
        delegate.onEnterFaceLivePage(wbUiTips);
    }

    @Override
    public void onStartFaceVerify(Context context) {
        // Stored before the delegate is told, so tracking events raised from here on carry this
        // context.
        this.context = context;
        delegate.onStartFaceVerify(context);
    }

    /**
     * Only forwarded: the will fragment is not removed here, which needs stopWill.
     */
    @Override
    public void onQuitFaceLivePage() {
        delegate.onQuitFaceLivePage();
    }

    /**
     * The URL carries the app id, version, nonce, user id and sign as query parameters, while
     * timestamp, the AES key and its encrypted form are handed to LoginRequest. On success the
     * decrypted LoginResult is checked field by field, and gradeCompareType and csrfToken are
     * stored in Param before onSuccess. The first missing or bad field ends the call with
     * onFailed.
     */
    @Override
    public void login(final String nonce, final String sign,
                      final long timestamp,
                      final ProcessCallback<LoginResult> processCallback) {

        // User id and app id are read from Param and so must already be set there; the version
        // also depends on the encryption flag.
        String uid = Param.getUserId();
        // The same key later decrypts the reply, so it is captured by the callback; every login
        // gets a new one.
        final String wbAesKey = WbCloudNetSecurityManger.generateAESKey();
        boolean wbUseSm2Encry = WbSecureProviders.isUseGm();

        // The prefix passed with the key differs per request: willLogin:, GetFaceWillRes:,
        // GetFaceWillAsrResult: and UploadFaceWillVideoResult:.
        String keyPrefix = "willLogin:";
        final String enKey = WbCloudNetSecurityManger.encryptAESKey(wbUseSm2Encry, wbAesKey, keyPrefix);
        // Built by plain concatenation, for example pathEnv + loginPath +
        // "?app_id=A&version=V&nonce=N&user_id=U&sign=S", with each value inserted as given.
        String loginUrl = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillLoginPath(wbUseSm2Encry)
                + "?app_id=" + Param.getAppId() + "&version=" + Param.getVersion(wbUseSm2Encry)
                + "&nonce=" + nonce + "&user_id=" + uid + "&sign=" + sign;

        WLogger.d(TAG, "start login request");
        LoginRequest.requestExec(WeOkHttpProvider.getWeOkHttp(), loginUrl, timestamp, wbAesKey, enKey, wbUseSm2Encry, new WeReq.Callback<LoginRequest.LoginResponse>() {
            @Override
            public void onStart(WeReq weReq) {
            }

            @Override
            public void onSuccess(WeReq weReq, LoginRequest.LoginResponse loginResponse) {
                WLogger.d(TAG, "will login onSuccess");
                // Error codes in this callback: 21200 for a missing or incomplete reply, 11002 for
                // a thrown or null decrypt, and the server's own code when it is not "0". onFailed
                // below uses 21100 for transport failures.
                if (loginResponse == null) {
                    WLogger.w(TAG, "baseResponse is null!");
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            "21200", "网络异常", "baseResponse is null!");
                    processCallback.onFailed(error);
                    return;
                }
                // The field holding the ciphertext follows the flag used to encrypt the key:
                // encryptBody when it is set, enMsg otherwise.
                String msg;
                if (wbUseSm2Encry) {
                    msg = loginResponse.encryptBody;
                } else {
                    msg = loginResponse.enMsg;
                }
                // An empty ciphertext means no encrypted body came back, so the reply's plain
                // code, msg and debugMsg go into the detail to show what the server sent instead.
                if (TextUtils.isEmpty(msg)) {
                    WLogger.w(TAG, "enMsg is null!" + loginResponse.code + "," + loginResponse.msg+","+loginResponse.debugMsg);
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            "21200", "网络异常", "enMsg is null!" + loginResponse.code + "," + loginResponse.msg+","+loginResponse.debugMsg);
                    processCallback.onFailed(error);
                    return;
                }
                WLogger.d(TAG, "start decry response");
                LoginResult loginResult = null;
                try {
                    // Decrypted with the key made at the start of this login. Any exception is
                    // tracked and reported as 11002 rather than thrown.
                    loginResult = WbCloudNetSecurityManger.decry(wbUseSm2Encry, msg, LoginResult.class, wbAesKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.w(TAG, "decry willLoginResult failed!" + e.toString());
                    // enKey is attached to the tracking event so it records which encrypted key
                    // the failed reply belongs to.
                    Properties properties = new Properties();
                    properties.setProperty("enKey", enKey);
                    KycWaSDK.getInstance().trackCustomKVEvent(context,
                            "faceservice_data_serialize_decry_fail", "decry willLoginResult failed!" + e.toString(), properties);
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            "11002", "网络异常", "decry willLoginResult failed!" + e.toString());
                    processCallback.onFailed(error);
                    return;
                }

                // As in the other requests, a null decrypted result is reported as a failed decrypt.
                if (loginResult == null) {
                    processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            "11002", "网络异常", "decry willLoginResult is null!"));
                    return;
                }

                WLogger.d(TAG, loginResult.toString());

                // Checks run in this order: code present, code "0", gradeCompareType present,
                // optimalGradeType present, csrfToken non-null. For example, code "0" with an
                // empty optimalGradeType fails with 21200, but gradeCompareType has already been
                // stored by then.
                if (TextUtils.isEmpty(loginResult.code)) {
                    WLogger.w(TAG, "code is null!");
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            "21200", "网络异常", "code is null!");
                    processCallback.onFailed(error);
                    return;
                }
                // Any non-"0" code is passed through as the error code, with code and msg joined
                // in the detail.
                if (!loginResult.code.equals("0")) {
                    WLogger.w(TAG, "code:" + loginResult.code + "; Msg: " + loginResult.msg);
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            loginResult.code, "网络异常", loginResult.code + "," + loginResult.msg);
                    processCallback.onFailed(error);
                    return;
                }
                if (TextUtils.isEmpty(loginResult.gradeCompareType)) {
                    WLogger.w(TAG, "gradeCompareType is null!");
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            "21200", "网络异常", "gradeCompareType is null!");
                    processCallback.onFailed(error);
                    return;
                }
                // Saved to Param and to tracking field field_y_0 as soon as it passes its check,
                // before the remaining fields are checked.
                Param.setGradeCompareType(loginResult.gradeCompareType);
                KycWaSDK.getInstance().updateFiled_y("field_y_0", loginResult.gradeCompareType);
                if (TextUtils.isEmpty(loginResult.optimalGradeType)) {
                    WLogger.w(TAG, "optimalGradeType is null!");
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            "21200", "网络异常", "optimalGradeType is null!");
                    processCallback.onFailed(error);
                    return;
                }
                // Only null is rejected here; an empty token passes the check and is stored.
                if (loginResult.csrfToken != null) {
                    Param.setCsrfToken(loginResult.csrfToken);
                } else {
                    WLogger.w(TAG, "csrfToken is null!");
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                            "21200", "网络异常", "csrfToken is null!");
                    processCallback.onFailed(error);
                    return;
                }
                // Reached only after every check has passed and both Param values are set.
                processCallback.onSuccess(loginResult);
            }

            // Not retried: a transport failure maps to domain WBFaceErrorDomainLoginNetwork with
            // code 21100, and the type, code and message go into the detail.
            @Override
            public void onFailed(WeReq request, WeReq.ErrType errType, int errCode, String errMsg, IOException e) {
                WLogger.e(TAG, "willLoginRequest failed! type=" + errType + ",code=" + errCode + ",msg=" + errMsg);
                WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginNetwork", "21100", "网络异常",
                        errType + "," + errCode + "+" + errMsg);
                processCallback.onFailed(error);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Status changes are not forwarded to the delegate either.
     */
    @Override
    public void onFaceStatusChanged(int status) {
        // 不关注
    }

    /**
     * Runs for each camera preview frame. While recording, it queues the frame for the fragment's
     * video encoder and schedules an EncodeFrameTask. When the fragment has asked for a frame
     * through pendingFrame, it hands this frame to a FrameSubmitTask on the fragment's executor.
     * With no fragment, the frame is dropped.
     */
    @Override
    public void onPreviewFrame(byte[] data) {
        // Read once into a local, so a startWill or stopWill running meanwhile cannot change which
        // fragment this frame goes to.
        WillFragment fragment = willFragment;
        if (fragment != null) {
            PreviewFrameHandler handler = fragment.previewFrameHandler;
            // Taken before any queueing, so the queued frame carries the time this callback ran.
            long nanoTime = System.nanoTime();
            WillVideoEncoder encoder = handler.videoEncoder;
            // 录制中但编码器未创建时，本帧不做处理
            if (!handler.recordingVideo || encoder != null) {
                // The outer check lets this point be reached while recording only when the encoder
                // exists, so reading encoder.audioEncoding cannot fail on a null encoder here.
                if (handler.recordingVideo && encoder.audioEncoding) {
                    if (encoder.videoCodec != null) {
                        // 待编码帧超过3个时丢弃最早的一帧
                        if (encoder.videoFrameQueue.size() > 3) {
                            WLogger.d("WillVideoEncoder", "Queueing abandon frame");
                            encoder.videoFrameQueue.poll();
                        }
                        // EncodeFrame is an inner class of the encoder, hence encoder.new. With
                        // only this method adding, the queue never exceeds four: at size 4 the
                        // oldest frame is polled and the add brings it back to 4, and at size 3
                        // nothing is dropped and the add makes 4.
                        WillVideoEncoder.EncodeFrame frame = encoder.new EncodeFrame(nanoTime, data);
                        encoder.videoFrameQueue.add(frame);
                        // The latch is counted down under stopLock, and only while its count is
                        // above zero. This wakes a thread waiting for frames without pushing the
                        // count below zero.
                        synchronized (encoder.stopLock) {
                            if (encoder.stopLatch != null && encoder.stopLatch.getCount() > 0L) {
                                encoder.stopLatch.countDown();
                            }
                        }
                    } else {
                        WLogger.d("WillVideoEncoder", "Failed to queue frame. Encoding not started");
                    }
                }
                // Scheduled for every frame that passes the outer check, whether or not the frame
                // was queued, including frames arriving while not recording.
                ExecutorHelper.execute(new EncodeFrameTask(handler));
            }
            // A one-shot request: the flag is cleared before submitting, so only this frame is
            // submitted until the fragment sets it again. The check also runs when the encoder
            // branch above was skipped.
            if (fragment.pendingFrame) {
                fragment.pendingFrame = false;
                fragment.executor.submit(new FrameSubmitTask(fragment, data));
            }
        }
    }

    /**
     * 添加意愿表达页面
     */
    @Override
    public void startWill(FragmentManager fragmentManager, int containerId, WillParam willParam, WbWillVideoEncodeFinishCallback videoEncodeFinishCallback,
                          WbWillFinishCallback willFinishCallback, WbWillProcessCallback willProcessCallback) {
        // The tracked fragment is removed first, so this object keeps at most one fragment in the
        // container. The new fragment gets its parameters and three callbacks before being added
        // under the tag FaceWill.
        removeFragment(fragmentManager);
        willFragment = new WillFragment();
        willFragment.willParam = willParam;
        willFragment.finishCallback = willFinishCallback;
        willFragment.processCallback = willProcessCallback;
        willFragment.videoEncodeFinishCallback = videoEncodeFinishCallback;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, willFragment, "FaceWill");
        // commit() schedules the add, so the fragment may not be attached yet when this returns;
        // onPreviewFrame already reaches it through willFragment.
        transaction.commit();
    }

    /**
     * 移除意愿表达页面
     */
    @Override
    public void stopWill(FragmentManager fragmentManager) {
        // Afterwards willFragment is null, and onPreviewFrame drops every frame until the next
        // startWill.
        removeFragment(fragmentManager);
    }

    /**
     * Passes straight through to uploadWillVideo, which handles its own retry on network failure.
     */
    @Override
    public void uploadFaceWillVideo(int willType, String userId, String videoPath, final ProcessCallback processCallback) {
        uploadWillVideo(willType, userId, videoPath, processCallback);
    }

    /**
     * Sends the file at videoPath and checks the reply: response present, enMsg present, decrypt
     * succeeds and is non-null, code present, code "0". Success calls onSuccess(null), so callers
     * get no result object. Server-side failures use domain WBFaceErrorDomainSeverFailed with
     * 51200, 11002 or the server's own code; network failures retry once before reporting 51100.
     */
    private void uploadWillVideo(int willType, final String userId, String videoPath, final ProcessCallback processCallback) {
        WLogger.d(TAG, "uploadWillVideo");

        // Made per attempt, so the retry after a network failure sends a different key and
        // encrypted key.
        final String wbAesKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean wbUseSm2Encry = WbSecureProviders.isUseGm();
        final String keyPrefix = "UploadFaceWillVideoResult:";
        final String enKey = WbCloudNetSecurityManger.encryptAESKey(wbUseSm2Encry, wbAesKey, keyPrefix);
        UploadFaceWillVideo.requestExec(WeOkHttpProvider.getWeOkHttp(), wbAesKey, enKey, wbUseSm2Encry,
                willType, userId, videoPath,
                new BaseCallback<UploadFaceWillVideo.UploadWillVideoResponse>() {
                    @Override
                    public void onSuccess(WeReq request, UploadFaceWillVideo.UploadWillVideoResponse willVideoResponse) {
                        WLogger.d(TAG, "uploadWillVideo success");
                        // Each server-side failure here also sends a
                        // willservice_video_upload_server_error event, except decrypt errors. A
                        // thrown decrypt is tracked as faceservice_data_serialize_decry_fail, and
                        // a null decrypt result is not tracked.
                        if (willVideoResponse == null) {
                            WLogger.w(TAG, "uploadWillVideo response null!");
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_server_error",
                                    "uploadWillVideo response null!", null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "51200", "报文解析异常", "uploadWillVideo response null!");
                            processCallback.onFailed(error);
                            return;
                        }
                        String encryptMsg = willVideoResponse.enMsg;
                        if (TextUtils.isEmpty(encryptMsg)) {
                            String message = "uploadWillVideo enMsg is null!" + willVideoResponse.code + "," + willVideoResponse.msg;
                            WLogger.w(TAG, message);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_server_error",
                                    message, null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "51200", "报文解析异常", message);
                            processCallback.onFailed(error);
                            return;
                        }

                        WLogger.d(TAG, "start decry response");
                        FaceWillVideoUploadResult result = null;
                        // Decrypted with this attempt's key. A thrown exception is tracked with
                        // enKey attached and reported as 11002.
                        try {
                            result = WbCloudNetSecurityManger.decry(wbUseSm2Encry,
                                    encryptMsg, FaceWillVideoUploadResult.class, wbAesKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                            final String message = "decry WillVideoUpload result failed!" + e.toString();
                            WLogger.w(TAG, message);
                            Properties properties = new Properties();
                            properties.setProperty("enKey", enKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context,
                                    "faceservice_data_serialize_decry_fail", message, properties);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "11002", "报文解析异常", message);
                            processCallback.onFailed(error);
                            return;
                        }

                        if (result != null) {
                            WLogger.d(TAG, result.toString());
                            if (TextUtils.isEmpty(result.code)) {
                                String message = "upload will video code is null! Msg: " + result.msg;
                                WLogger.w(TAG, message);
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_server_error",
                                        message, null);
                                WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                        "51200", "报文解析异常", message);
                                processCallback.onFailed(error);
                                return;
                            }
                            // A non-"0" code is passed through with the server's msg as the user
                            // message, while the other failures here use a fixed text.
                            if (result.code.equals("0")) {
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_success",
                                        null, null);
                                processCallback.onSuccess(null);
                            } else {
                                String message = "upload will video failed:" + result.code + "; Msg: " + result.msg;
                                WLogger.w(TAG, message);
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_server_error",
                                        message, null);
                                WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                        result.code, result.msg, message);
                                processCallback.onFailed(error);
                            }
                        } else {
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "11002", "报文解析异常", "decry WillVideoUpload result is null!"));
                        }
                    }

                    // The first network failure tracks a network-error event, sets
                    // uploadVideoRetried and calls uploadWillVideo again with the same arguments;
                    // a later failure tracks a retry event and reports 51100. Because the flag is
                    // cleared only on page entry, a second upload in the same visit gets no retry.
                    @Override
                    public void onFailed(WeReq request, WeReq.ErrType type, int code, String msg, IOException e) {
                        final String message = "uploadWillVideo failed:" + type + "," + code + "," + msg;
                        WLogger.e(TAG, message);
                        if (!uploadVideoRetried) {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_network_error",
                                    message, null);
                            WLogger.d(TAG, "RetryUploadWillVideo");
                            uploadVideoRetried = true;
                            uploadWillVideo(willType, userId, videoPath, processCallback);
                        } else {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_retry",
                                    message, null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainCompareNetwork",
                                    "51100", "网络异常", message);
                            processCallback.onFailed(error);
                        }
                    }
                });
    }

    /**
     * Sends the video, the frame sequence and the identity and order fields, and returns the
     * decrypted FaceWillResult through processCallback. The reply is checked like the login reply,
     * and the error domain then follows the result's isRecorded field. A network failure resends
     * the same arguments once, guarded by willResultRetried.
     */
    private void getWillResult(int willType, byte[] videoBytes, byte[] sequenceBytes, String bestQuality,
                               String videoId, String videoCheckStr, FlashReq flashReq,
                               String sendOrderNo, String idCardType, String idCardNumber, String userName, String nonce,
                               final ProcessCallback<FaceWillResult> processCallback) {
        WLogger.d(TAG, "getWillResult");
        // Made per attempt; the retry in onFailed calls this method again and so gets a new key.
        final String wbAesKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean wbUseSm2Encry = WbSecureProviders.isUseGm();
        final String keyPrefix = "GetFaceWillAsrResult:";
        final String enKey = WbCloudNetSecurityManger.encryptAESKey(wbUseSm2Encry, wbAesKey, keyPrefix);
        GetWillFaceCompareResult.requestExec(WeOkHttpProvider.getWeOkHttp(), wbAesKey, enKey, wbUseSm2Encry, willType,
                videoBytes, sequenceBytes, bestQuality, videoId, videoCheckStr,
                flashReq,
                sendOrderNo, idCardType, idCardNumber, userName, nonce,
                new BaseCallback<GetWillFaceCompareResult.GetWillFaceResultResponse>() {
                    @Override
                    public void onSuccess(WeReq request, GetWillFaceCompareResult.GetWillFaceResultResponse baseResponse) {
                        WLogger.d(TAG, "GetWillFaceCompareResult success");
                        // Failures before decrypting use 51200 with a facepage_upload_server_error
                        // event. Decrypt failures use 11002, and a thrown one sends both a
                        // decrypt-fail event and an upload-error event.
                        if (baseResponse == null) {
                            WLogger.w(TAG, "GetWillFaceCompareResult response null!");
                            String resultCode = "51200";
                            String msg = "Reflect Mode upload failed! baseResponse is null！";
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error",
                                    resultCode + "+" + msg, null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    resultCode, "报文解析异常", msg);
                            processCallback.onFailed(error);

                            return;
                        }
                        String encrypted;
                        if (wbUseSm2Encry) {
                            encrypted = baseResponse.encryptBody;
                        } else {
                            encrypted = baseResponse.enMsg;
                        }
                        // The ciphertext field follows the flag as in login, encryptBody when set
                        // and enMsg otherwise; an empty one fails with 51200.
                        if (TextUtils.isEmpty(encrypted)) {
                            String message = "GetWillFaceCompareResult enMsg is null!"
                                    + baseResponse.code + "," + baseResponse.msg;
                            WLogger.w(TAG, message);
                            String resultCode = "51200";
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error",
                                    resultCode + "+" + message, null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    resultCode, "报文解析异常", message);
                            processCallback.onFailed(error);
                            return;
                        }
                        WLogger.d(TAG, "start decry response");
                        FaceWillResult finalResult = null;
                        try {
                            finalResult = WbCloudNetSecurityManger.decry(wbUseSm2Encry, encrypted,
                                    FaceWillResult.class, wbAesKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                            final String message = "will Result decry finalResult failed!" + e.toString();
                            WLogger.w(TAG, message);
                            Properties properties = new Properties();
                            properties.setProperty("enKey", enKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context,
                                    "faceservice_data_serialize_decry_fail", message, properties);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error",
                                    message, null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "11002", "报文解析异常", message);
                            processCallback.onFailed(error);
                            return;
                        }
                        // A null result after a successful decrypt is reported as a failed decrypt.
                        if (finalResult == null) {
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "11002", "报文解析异常", "will Result decry finalResult is null!"));
                            return;
                        }
                        WLogger.d(TAG, finalResult.toString());
                        // Read before the code checks because both failure paths use it: "1" picks
                        // WBFaceErrorDomainCompareServer, and any other value or null picks
                        // WBFaceErrorDomainSeverFailed.
                        String isRecorded = finalResult.isRecorded;
                        if (TextUtils.isEmpty(finalResult.code)) {
                            String message = "GetFaceWillResult failed!" + "code is null!" + finalResult.msg;
                            WLogger.e(TAG, message);
                            String resultCode = "51200";
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error",
                                    resultCode + "+" + message, null);
                            // For example, an empty code with isRecorded "1" fails with 51200 in
                            // the compare-server domain, while the same reply with isRecorded "0"
                            // lands in the failed-server domain.
                            String domain = "1".equals(isRecorded) ? "WBFaceErrorDomainCompareServer"
                                    : "WBFaceErrorDomainSeverFailed";
                            WbFaceInnerError error = WbFaceInnerError.create(domain,
                                    resultCode, "报文解析异常", message);
                            processCallback.onFailed(error);
                            return;
                        }
                        // Only code "0" reaches onSuccess, which receives the whole decrypted
                        // result.
                        if (finalResult.code.equals("0")) {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_response",
                                    null, null);
                            processCallback.onSuccess(finalResult);
                        } else {
                            WLogger.w(TAG, "code:" + finalResult.code + "; Msg: " + finalResult.msg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error",
                                    finalResult.code + "+" + finalResult.msg, null);
                            // parseFromFinalResult builds the error from the result, then its
                            // domain is overwritten by the isRecorded choice.
                            WbFaceInnerError error = WbFaceInnerError.parseFromFinalResult(finalResult);
                            error.domain = "1".equals(isRecorded) ? "WBFaceErrorDomainCompareServer"
                                    : "WBFaceErrorDomainSeverFailed";
                            processCallback.onFailed(error);
                        }
                    }

                    // First failure: a warning event, the flag set, and the same request repeated.
                    // Any later failure: a retry event and a 51100 error in
                    // WBFaceErrorDomainCompareNetwork.
                    @Override
                    public void onFailed(WeReq request, final WeReq.ErrType type, final int code, final String msg, IOException e) {
                        final String message = "getWillResult failed:" + type + "," + code + "," + msg;
                        WLogger.e(TAG, message);
                        if (!willResultRetried) {
                            KycWaSDK.getInstance().trackIMSWarnVEvent(context, "facepage_upload_network_error",
                                    message, null);
                            willResultRetried = true;
                            getWillResult(willType, videoBytes, sequenceBytes, bestQuality, videoId, videoCheckStr, flashReq,
                                    sendOrderNo, idCardType, idCardNumber, userName, nonce,
                                    processCallback);
                        } else {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_retry",
                                    message, null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainCompareNetwork",
                                    "51100", "网络异常", message);
                            processCallback.onFailed(error);
                        }
                    }
                });
    }


    /**
     * Clears the fragment's three callback fields before removing it, so anything the fragment
     * reads from them afterwards finds null instead of reaching the caller. With no fragment, only
     * the log line and the null assignment run.
     */
    private void removeFragment(FragmentManager fragmentManager) {
        WLogger.d(TAG, "removeFragment");
        if (willFragment != null) {
            willFragment.finishCallback = null;
            willFragment.processCallback = null;
            willFragment.videoEncodeFinishCallback = null;
            fragmentManager.beginTransaction().remove(willFragment).commit();
        }
        // Cleared right after the commit, so onPreviewFrame stops forwarding frames at once, even
        // though the removal is only scheduled.
        willFragment = null;
    }

    /**
     * Will上传前调用获取模式，题目，资源的接口
     */
    private void getWillResRequest(final ProcessCallback<WbFaceWillRes> processCallback) {

        // The decrypted FaceWillResResult must have code "0", a non-empty content list and a
        // willType of "0" to "3". Unless the type is "3", the first content item must also carry
        // question audio. onSuccess then gets a WbFaceWillRes holding that type and that first
        // item. Errors use WBFaceErrorDomainGetInfoServer, or WBFaceErrorDomainGetInfoNetwork on
        // transport failure, with a user message from uiTips.
        WLogger.d(TAG, "getWillResRequest");
        String keyPrefix = "GetFaceWillRes:";
        final String wbAesKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean wbUseSm2Encry = WbSecureProviders.isUseGm();
        String enKey = WbCloudNetSecurityManger.encryptAESKey(wbUseSm2Encry, wbAesKey, keyPrefix);
        // Tracked before the request is sent, so the event counts attempts, including ones that
        // later fail.
        KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res", null, null);
        GetFaceWillRes.requestExec(WeOkHttpProvider.getWeOkHttp(), wbAesKey, enKey, wbUseSm2Encry,
                new BaseCallback<GetFaceWillRes.GetFaceWillResResponse>() {

                    @Override
                    public void onSuccess(WeReq request, GetFaceWillRes.GetFaceWillResResponse baseResponse) {
                        WLogger.d(TAG, "GetWillRes onSuccess");
                        if (baseResponse == null) {
                            WLogger.w(TAG, "GetWillRes baseResponse is null!");
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error",
                                    "GetWillRes baseResponse is null!", null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                    "31200", uiTips.kyc_get_error, "GetWillRes baseResponse is null!");
                            processCallback.onFailed(error);
                            return;
                        }
                        // The ciphertext field follows the encryption flag, as in login.
                        String msg;
                        if (wbUseSm2Encry) {
                            msg = baseResponse.encryptBody;
                        } else {
                            msg = baseResponse.enMsg;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            WLogger.w(TAG, "GetWillRes enMsg is null!" + baseResponse.code + "," + baseResponse.msg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error",
                                    "GetWillRes enMsg is null!" + baseResponse.code + "," + baseResponse.msg, null);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                    "31200", uiTips.kyc_get_error, "GetWillRes enMsg is null!"
                                            + baseResponse.code + "," + baseResponse.msg);
                            processCallback.onFailed(error);
                            return;
                        }
                        WLogger.d(TAG, "start decry response");
                        // decryAsyn hands its result to the ResultCallback. The catch below covers
                        // exceptions thrown out of the decryAsyn call and reports them as 11002.
                        try {
                            WbCloudNetSecurityManger.decryAsyn(wbUseSm2Encry, msg, FaceWillResResult.class, wbAesKey, new WbCloudNetSecurityManger.ResultCallback<FaceWillResResult>() {
                                @Override
                                public void callback(FaceWillResResult result) {
                                    WLogger.d(TAG, "processResData");

                                    // A null result from the asynchronous decrypt is reported as a
                                    // failed decrypt.
                                    if (result == null) {
                                        processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                                "11002", uiTips.kyc_get_error, "decry FaceWillResResult is null!"));
                                        return;
                                    }
                                    // Inside the callback, code must be present and then equal
                                    // "0"; a non-"0" code is passed through, with code and msg
                                    // joined in the detail.
                                    if (TextUtils.isEmpty(result.code)) {
                                        WLogger.w(TAG, "GetWillRes code is null!");
                                        KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error",
                                                "GetWillRes code is null!", null);
                                        WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                                "31200", uiTips.kyc_get_error, "GetWillRes code is null!");
                                        processCallback.onFailed(error);
                                        return;
                                    }
                                    if (result.code.equals("0")) {
                                        String willType = result.willType;
                                        WbFaceWillContent[] willContentList = result.willContentList;
                                        // An empty array is treated the same as a missing one.
                                        if (willContentList == null || willContentList.length <= 0) {
                                            WLogger.e(TAG, "no WbFaceWillContents!");
                                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error",
                                                    "GetWillRes WbFaceWillContents is null!", null);
                                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                                    "31200", uiTips.kyc_get_error, "GetWillRes WbFaceWillContents is null!");
                                            processCallback.onFailed(error);
                                            return;
                                        }
                                        // Only the strings "0", "1", "2" and "3" pass. For example
                                        // "4", "" or a null willType fails here with 31200.
                                        if (!"0".equals(willType) && !"1".equals(willType) && !"2".equals(willType) && !"3".equals(willType)) {
                                            WLogger.e(TAG, "illegal willType!" + willType);
                                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error",
                                                    "illegal willType!" + willType, null);
                                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                                    "31200", uiTips.kyc_get_error, "illegal willType!" + willType);
                                            processCallback.onFailed(error);
                                            return;
                                        }
                                        WLogger.d(TAG, "will mode:" + willType);
                                        WbFaceWillContent willContent = willContentList[0]; //仅取第一个
                                        // "3" is the only type allowed without question audio. For
                                        // example, type "1" with an empty questionAudio fails with
                                        // 31200, while type "3" with the same content succeeds.
                                        if (!"3".equals(willType) && TextUtils.isEmpty(willContent.questionAudio)) {
                                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error",
                                                    "GetWillRes question audio is null!", null);
                                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                                    "31200", uiTips.kyc_get_error, "GetWillRes question audio is null!");
                                            processCallback.onFailed(error);
                                            return;
                                        }

                                        // Only the type and the first content item reach the
                                        // caller; no other field of the decrypted result is
                                        // copied.
                                        WbFaceWillRes faceWillRes = new WbFaceWillRes();
                                        faceWillRes.willType = willType;
                                        faceWillRes.content = willContent;
                                        KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_success", null, null);
                                        processCallback.onSuccess(faceWillRes);
                                        return;
                                    } else {
                                        WLogger.w(TAG, "code:" + result.code + "; Msg: " + result.msg);
                                        KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error",
                                                result.code + result.msg, null);
                                        WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                                result.code, uiTips.kyc_get_error, result.code + result.msg);
                                        processCallback.onFailed(error);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Tracked as willservice_data_serialize_decry_fail, while the other
                            // requests here use faceservice_data_serialize_decry_fail.
                            e.printStackTrace();
                            WLogger.w(TAG, "decry LoginResult failed!" + e.toString());
                            Properties properties = new Properties();
                            properties.setProperty("enKey", enKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context,
                                    "willservice_data_serialize_decry_fail", "decry FaceWillResResult failed!" + e.toString(), properties);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                    "11002", uiTips.kyc_get_error, "decry FaceWillResResult failed!" + e.toString());
                            processCallback.onFailed(error);
                            return;
                        }
                    }

                    // No retry for this request: a transport failure is tracked as a warning and
                    // reported as 31100.
                    @Override
                    public void onFailed(WeReq request, WeReq.ErrType type, int code, String msg, IOException e) {
                        String message = "GetWillRes Failed:" + type + "," + code + "," + msg;
                        WLogger.e(TAG, message);
                        KycWaSDK.getInstance().trackIMSWarnVEvent(context,
                                "willservice_get_will_res_network_error", message, null);
                        // The user message is uiTips.kyc_internet_check, so it follows the tips
                        // given to onEnterFaceLivePage.
                        WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoNetwork",
                                "31100", uiTips.kyc_internet_check, message);
                        processCallback.onFailed(error);
                    }
                });
    }
}
