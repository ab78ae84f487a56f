// Stand-in for the face verification SDK's HTTP layer (wehttp2, not served): one request made
// by WeOkHttp; cancel() stops it, Callback gets its outcome.
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.io.IOException;

public class WeReq {
    /** NETWORK: no answer (I/O); HTTP: a non-2xx status; SERVER: a body that is not the expected JSON; LOCAL: the request could not be built. */
    public enum ErrType {
        NETWORK, HTTP, SERVER, LOCAL
    }

    public interface Callback<T> {
        void onStart(WeReq weReq);

        void onSuccess(WeReq weReq, T result);

        void onFailed(WeReq weReq, ErrType errType, int code, String msg, IOException e);

        void onFinish();
    }

    final okhttp3.Call call;

    WeReq(okhttp3.Call call) {
        this.call = call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
