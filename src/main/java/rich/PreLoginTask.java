/*
 * Runs the carrier pre-login on the calling thread and delivers its JSON answer through response
 * unchanged, whether it succeeded or failed. No token is requested.
 */
package rich;

import android.content.Context;

import com.rich.oauth.core.Carrier;

/**
 * 预取号：检查本机 SIM 卡号码
 */
public class PreLoginTask extends CarrierTask {

    public PreLoginTask(RequestClient client, Context context, RequestTask request, RequestTask response,
                        String appId, String appSecret, ResultCallback callback) {
        super(client, context, request, response, appId, appSecret, callback);
    }

    @Override
    public void run() {
        response.deliver(Carrier.preLogin());
    }
}
