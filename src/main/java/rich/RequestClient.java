/*
 * Holds the Context for one request plus a page listener and auth page that callers may set.
 * newTask passes on only the callback, not the context or the listeners.
 */
package rich;

import android.content.Context;

/**
 * 一次运营商请求的上下文：授权页与页面事件监听
 */
public class RequestClient {

    public final Context context;
    public PageEventListener pageEventListener;
    public AuthPage authPage;

    private RequestClient(Context context) {
        this.context = context;
    }

    public static RequestClient create(Context context) {
        return new RequestClient(context);
    }

    public RequestTask newTask(ResultCallback callback) {
        return new RequestTask(callback);
    }
}
