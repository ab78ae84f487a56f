/*
 * Runs pre-login on the calling thread and delivers a failure at once. On success it posts to the
 * main thread to show the page and report event 200087. A login tap fetches the token on
 * TaskExecutor. The page's close callback delivers the cancel code only when no successful token
 * was delivered.
 */
package rich;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rich.oauth.core.Carrier;
import com.rich.oauth.util.JsonBuildUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预取号后展示授权页；用户点击登录后取 token。授权页未取到 token 就关闭时回调 200020（用户取消）
 */
public class AuthTask extends CarrierTask {

    static final int USER_CANCEL = 200020;

    private volatile boolean tokenDelivered;

    public AuthTask(RequestClient client, Context context, RequestTask request, RequestTask response,
                    String appId, String appSecret, ResultCallback callback) {
        super(client, context, request, response, appId, appSecret, callback);
    }

    @Override
    public void run() {
        JSONObject pre = Carrier.preLogin();
        if (pre.optInt("resultCode") != Carrier.SUCCESS) {
            response.deliver(pre);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            client.authPage.show(context, pre, this::requestToken, this::cancelled);
            if (client.pageEventListener != null) client.pageEventListener.onPageEvent("200087", pre);
        });
    }

    private void requestToken() {
        TaskExecutor.execute(() -> {
            JSONObject token = Carrier.token();
            // The field is volatile because it is written on the executor thread and read in
            // cancelled on the main thread. A failed token leaves it false, so a later close still
            // reports a cancel.
            tokenDelivered = token.optInt("resultCode") == Carrier.SUCCESS;
            response.deliver(token);
        });
    }

    private void cancelled() {
        if (tokenDelivered) return;
        try {
            response.deliver(new JSONObject(JsonBuildUtil.getJsonString(USER_CANCEL, "用户取消登录")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
