// Stand-in for the face verification SDK's HTTP layer (wehttp2, not served): a WeReq.Callback
// that needs only onSuccess and onFailed.
package com.tencent.cloud.huiyansdkface.wehttp2;

public abstract class BaseCallback<T> implements WeReq.Callback<T> {
    @Override
    public void onStart(WeReq weReq) {
    }

    @Override
    public void onFinish() {
    }
}
