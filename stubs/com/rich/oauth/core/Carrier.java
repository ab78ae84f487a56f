// Stand-in for the carrier side of the one-key login SDK com.rich.oauth (not served): the
// SIM of this phone and the carrier's token service. A test or run configures it with setSim
// (the phone number of this SIM and the back-end stand-in's api url); the token comes from the
// back-end stand-in (POST stub/carrierToken {phone}, BaseResult whose data is the token or
// {token}), so only tokens the back-end checks are ever handed out. With no SIM configured,
// pre-login fails as on a phone without a SIM.
package com.rich.oauth.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class Carrier {

    public static final int SUCCESS = 103000;
    static final int NO_SIM = 200010;
    static final int NO_NETWORK = 200022;
    static final int TOKEN_REFUSED = 200050;

    private static String phone;
    private static HttpUrl apiUrl;
    static int overTimeMs = 8000;

    private Carrier() {}

    /** The number of this phone's SIM and the api url of the back-end stand-in; null phone = no SIM. */
    public static synchronized void setSim(String simPhone, String backendApiUrl) {
        phone = simPhone;
        apiUrl = backendApiUrl == null ? null : HttpUrl.get(backendApiUrl);
    }

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom, by number segment; null without a SIM. */
    public static synchronized String operatorType() {
        if (phone == null || phone.length() != 11) return null;
        String segment = phone.substring(0, 3);
        if ("134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198".contains(segment)) return "1";
        if ("130 131 132 145 155 156 166 171 175 176 185 186 196".contains(segment)) return "2";
        if ("133 149 153 173 177 180 181 189 190 191 193 199".contains(segment)) return "3";
        return null;
    }

    /** Number check: the masked number of this SIM and its operator, or the no-SIM failure. */
    public static JSONObject preLogin() {
        String type = operatorType();
        if (type == null) return result(NO_SIM, "未检测到SIM卡");
        JSONObject json = result(SUCCESS, "预取号成功");
        put(json, "securityphone", phone.substring(0, 3) + "****" + phone.substring(7));
        put(json, "operatorType", type);
        return json;
    }

    /** A one-time login token for this SIM's number, issued by the back-end stand-in. */
    public static JSONObject token() {
        String number;
        HttpUrl url;
        synchronized (Carrier.class) {
            number = phone;
            url = apiUrl;
        }
        if (operatorType() == null) return result(NO_SIM, "未检测到SIM卡");
        if (url == null) return result(NO_NETWORK, "无网络");
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(overTimeMs, TimeUnit.MILLISECONDS).build();
        JSONObject body = put(put(new JSONObject(), "phone", number), "carrier", operatorType());
        Request request = new Request.Builder()
                .url(url.resolve("stub/carrierToken"))
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            Object data = answer.opt("data");
            String token = data instanceof JSONObject ? ((JSONObject) data).optString("token") : answer.optString("data");
            if (answer.optInt("code") != 200 || token.isEmpty()) {
                return result(TOKEN_REFUSED, "取号失败：" + answer.optString("message"));
            }
            JSONObject json = result(SUCCESS, "取号成功");
            put(json, "token", token);
            put(json, "operatorType", operatorType());
            return json;
        } catch (IOException | JSONException e) {
            return result(NO_NETWORK, "无网络：" + e.getMessage());
        }
    }

    static JSONObject result(int code, String desc) {
        JSONObject json = put(new JSONObject(), "resultCode", code);
        return put(json, "resultDesc", desc);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
