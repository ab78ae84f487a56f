package rich;

import android.content.Context;

/**
 * 运营商请求的公共部分：请求在后台线程中经 com.rich.oauth 的运营商服务完成，结果由 response 交回
 */
abstract class CarrierTask implements Runnable {

    /**
     * Each shown subclass returns its result through response.deliver, never by calling the
     * callback itself, so it reaches the main thread.
     */
    final RequestClient client;
    final Context context;
    final RequestTask request;
    final RequestTask response;
    final String appId;
    final String appSecret;

    /**
     * callback is the one the response task was made for; the result reaches it through response.
     */
    CarrierTask(RequestClient client, Context context, RequestTask request, RequestTask response,
                String appId, String appSecret, ResultCallback callback) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.response = response;
        this.appId = appId;
        this.appSecret = appSecret;
    }
}
