/*
 * Runs pre-login and delivers a token only when its resultCode equals Carrier.SUCCESS. Otherwise
 * the failed pre-login answer itself is delivered through response. No page is shown.
 */
package rich;

import android.content.Context;

import com.rich.oauth.core.Carrier;

import org.json.JSONObject;

/**
 * 不经授权页直接取本机号码的 token
 */
public class AccessCodeTask extends CarrierTask {

    public AccessCodeTask(RequestClient client, Context context, RequestTask request, RequestTask response,
                          String appId, String appSecret, ResultCallback callback) {
        super(client, context, request, response, appId, appSecret, callback);
    }

    @Override
    public void run() {
        JSONObject pre = Carrier.preLogin();
        response.deliver(pre.optInt("resultCode") == Carrier.SUCCESS ? Carrier.token() : pre);
    }
}
