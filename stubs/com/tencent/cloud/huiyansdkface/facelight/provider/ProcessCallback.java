// Stand-in for the face verification SDK's step callback (SDK not served).
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface ProcessCallback<T> {
    void onSuccess(T result);

    void onFailed(WbFaceInnerError error);

    /** The step is retrying after a network error. */
    void onUiNetworkRetryTip();
}
