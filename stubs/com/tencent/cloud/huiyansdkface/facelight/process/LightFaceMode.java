// Stand-in for the face verification SDK's plain face mode (SDK not served): the login that
// initSdk makes, and the delegate the will mode wraps. It has no resources of its own, and the
// plain face compare is not part of the stand-in.
package com.tencent.cloud.huiyansdkface.facelight.process;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WbSecureProviders;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.LoginRequest;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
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
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.IOException;

public class LightFaceMode implements WbFaceModeInterface {
    WbUiTips uiTips = new WbUiTips();

    @Override
    public void getFaceResource(boolean needNetworkTips, String currentLanguage, ProcessCallback<WbFaceWillRes> processCallback) {
        processCallback.onSuccess(null);
    }

    @Override
    public void getFaceResult(int willType, byte[] videoBytes, byte[] sequenceBytes, String bestQuality, String videoId,
                              String videoCheckStr, FlashReq flashReq, String sendOrderNo, String idCardType,
                              String idCardNumber, String userName, String nonce, ProcessCallback<FaceWillResult> processCallback) {
        processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainNativeProcess", "41101",
                "不支持的认证模式", "plain face compare is not part of the stand-in"));
    }

    @Override
    public int getProtocolImgSrc() {
        return 0;
    }

    @Override
    public PermissionInfo getPermissionList() {
        PermissionInfo info = new PermissionInfo();
        info.addPermission(Manifest.permission.CAMERA, new PermissionInfo.PermissionTip(uiTips.kyc_camera_open_ios,
                uiTips.kyc_camera_setup_ios, uiTips.kyc_camera_setup_android, "用户没有授权相机权限"));
        return info;
    }

    @Override
    public void onEnterFaceLivePage(WbUiTips wbUiTips) {
        uiTips = wbUiTips;
    }

    @Override
    public void onStartFaceVerify(Context context) {
    }

    @Override
    public void onQuitFaceLivePage() {
    }

    @Override
    public void login(String nonce, String sign, long timestamp, final ProcessCallback<LoginResult> processCallback) {
        final String aesKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean useGm = WbSecureProviders.isUseGm();
        String enKey = WbCloudNetSecurityManger.encryptAESKey(useGm, aesKey, "login:");
        String url = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getLoginPath(useGm)
                + "?app_id=" + Param.getAppId() + "&version=" + Param.getVersion(useGm)
                + "&nonce=" + nonce + "&user_id=" + Param.getUserId() + "&sign=" + sign;
        LoginRequest.requestExec(WeOkHttpProvider.getWeOkHttp(), url, timestamp, aesKey, enKey, useGm,
                new BaseCallback<LoginRequest.LoginResponse>() {
                    @Override
                    public void onSuccess(WeReq weReq, LoginRequest.LoginResponse response) {
                        String msg = response == null ? null : (useGm ? response.encryptBody : response.enMsg);
                        if (TextUtils.isEmpty(msg)) {
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "21200", "网络异常",
                                    response == null ? "response is null" : response.code + "," + response.msg));
                            return;
                        }
                        LoginResult result;
                        try {
                            result = WbCloudNetSecurityManger.decry(useGm, msg, LoginResult.class, aesKey);
                        } catch (Exception e) {
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "11002", "网络异常",
                                    "decry LoginResult failed!" + e));
                            return;
                        }
                        if (result == null || !"0".equals(result.code) || result.csrfToken == null) {
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                    result == null || result.code == null ? "21200" : result.code, "网络异常", String.valueOf(result)));
                            return;
                        }
                        Param.setCsrfToken(result.csrfToken);
                        processCallback.onSuccess(result);
                    }

                    @Override
                    public void onFailed(WeReq weReq, WeReq.ErrType errType, int code, String msg, IOException e) {
                        processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginNetwork", "21100", "网络异常",
                                errType + "," + code + "," + msg));
                    }
                });
    }

    @Override
    public void onFaceStatusChanged(int status) {
    }

    @Override
    public void onPreviewFrame(byte[] data) {
    }

    @Override
    public void startWill(FragmentManager fragmentManager, int containerId, WillParam willParam,
                          WbWillVideoEncodeFinishCallback videoEncodeFinishCallback, WbWillFinishCallback willFinishCallback,
                          WbWillProcessCallback willProcessCallback) {
    }

    @Override
    public void stopWill(FragmentManager fragmentManager) {
    }

    @Override
    public void uploadFaceWillVideo(int willType, String userId, String videoPath, ProcessCallback processCallback) {
        processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainNativeProcess", "41101",
                "不支持的认证模式", "the plain face mode records no will video"));
    }
}
