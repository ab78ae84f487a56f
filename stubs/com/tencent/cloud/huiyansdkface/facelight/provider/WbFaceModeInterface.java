// Stand-in for the face verification SDK's face-mode interface (SDK not served): the steps the
// SDK drives a verification mode through; the will mode (wbwillexpressionsdk.WbFaceWillImpl) is
// loaded by class name and wraps the plain mode.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import android.app.FragmentManager;
import android.content.Context;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;

public interface WbFaceModeInterface {
    void getFaceResource(boolean needNetworkTips, String currentLanguage, ProcessCallback<WbFaceWillRes> processCallback);

    void getFaceResult(int willType, byte[] videoBytes, byte[] sequenceBytes, String bestQuality,
                       String videoId, String videoCheckStr, FlashReq flashReq,
                       String sendOrderNo, String idCardType, String idCardNumber, String userName, String nonce,
                       ProcessCallback<FaceWillResult> processCallback);

    int getProtocolImgSrc();

    PermissionInfo getPermissionList();

    void onEnterFaceLivePage(WbUiTips wbUiTips);

    void onStartFaceVerify(Context context);

    void onQuitFaceLivePage();

    void login(String nonce, String sign, long timestamp, ProcessCallback<LoginResult> processCallback);

    void onFaceStatusChanged(int status);

    void onPreviewFrame(byte[] data);

    void startWill(FragmentManager fragmentManager, int containerId, WillParam willParam,
                   WbWillVideoEncodeFinishCallback videoEncodeFinishCallback,
                   WbWillFinishCallback willFinishCallback, WbWillProcessCallback willProcessCallback);

    void stopWill(FragmentManager fragmentManager);

    void uploadFaceWillVideo(int willType, String userId, String videoPath, ProcessCallback processCallback);
}
