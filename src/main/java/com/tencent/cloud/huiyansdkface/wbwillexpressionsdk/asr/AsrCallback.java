package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

/**
 * 语音识别专用接口
 */
public interface AsrCallback {
    /**
     * 识别成功
     */
    void onAsrSuccess();

    /**
     * 请求失败
     *
     * @param errType 错误类型
     * @param code    错误码
     * @param message 错误信息
     */
    void onAsrFailed(WeReq.ErrType errType, int code, String message);

    /**
     * 识别出错
     * @param isFinal 服务端是否返回了未通过的识别结果
     * @param e 错误信息
     */
    void onAsrError(boolean isFinal, WbFaceInnerError e);

    /**
     * 重试执行
     */
    void onRetry();
}
