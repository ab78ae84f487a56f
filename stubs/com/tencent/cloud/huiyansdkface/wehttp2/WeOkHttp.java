// Stand-in for the face verification SDK's HTTP client (wehttp2, not served): posts JSON with
// OkHttp and parses the JSON answer with Gson. Callbacks run on OkHttp's worker thread.
package com.tencent.cloud.huiyansdkface.wehttp2;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WeOkHttp {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final Gson gson = new Gson();
    private final OkHttpClient client;

    public WeOkHttp() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public <T> WeReq postJson(String url, Object body, final Class<T> type, final WeReq.Callback<T> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(gson.toJson(body), JSON)).build();
        } catch (RuntimeException e) {
            WeReq req = new WeReq(null);
            callback.onStart(req);
            callback.onFailed(req, WeReq.ErrType.LOCAL, 0, e.toString(), null);
            callback.onFinish();
            return req;
        }
        Call call = client.newCall(request);
        final WeReq req = new WeReq(call);
        callback.onStart(req);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(req, WeReq.ErrType.NETWORK, 0, e.toString(), e);
                callback.onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        callback.onFailed(req, WeReq.ErrType.HTTP, response.code(), response.message(), null);
                        return;
                    }
                    T result;
                    try {
                        result = gson.fromJson(response.body().string(), type);
                    } catch (Exception e) {
                        callback.onFailed(req, WeReq.ErrType.SERVER, response.code(), e.toString(),
                                e instanceof IOException ? (IOException) e : null);
                        return;
                    }
                    callback.onSuccess(req, result);
                } finally {
                    response.close();
                    callback.onFinish();
                }
            }
        });
        return req;
    }
}
