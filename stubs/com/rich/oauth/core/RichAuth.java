// Stand-in for the carrier one-key login SDK com.rich.oauth (not served). It runs the app's own
// carrier flows (package rich: InitResponseHandler/InitErrorHandler for init, LoginAuthManager
// for pre-login and the auth page) and answers through the app's callbacks. The carrier itself
// is Carrier (configured with Carrier.setSim).
package com.rich.oauth.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.InitResultCallback;
import com.rich.oauth.callback.ModelCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.util.JsonBuildUtil;
import com.rich.oauth.util.RichLogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rich.ErrorDetail;
import rich.InitBean;
import rich.InitErrorHandler;
import rich.InitResponseHandler;
import rich.InitStore;
import rich.LoginAuthManager;
import rich.RequestClient;
import rich.ResponseError;

public class RichAuth {

    /** Service type of the carrier login in LoginAuthManager's answers. */
    private static final int SERVICE_TYPE = 2;
    private static final int NOT_INITED = 50010;
    private static final RichAuth INSTANCE = new RichAuth();

    private final InitStore initStore = new InitStore();

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    /** Registers the app's carrier appId; the answer goes to the InitCallback. */
    public void init(Context context, String appId, InitCallback callback) {
        InitResultCallback result = new InitResultCallback() {
            @Override
            public void initFailure(String errorJson) {
                callback.onInitFailure(errorJson);
            }

            @Override
            public void initResultSuccess(InitBean initBean) {
                callback.onInitSuccess();
            }
        };
        if (TextUtils.isEmpty(appId)) {
            new InitErrorHandler(initStore, result).handleInitError(new ResponseError("appId为空", new ErrorDetail(NOT_INITED, "appId为空")));
            return;
        }
        try {
            JSONObject app = new JSONObject().put("appId", appId).put("appSecret", "").put("serviceType", SERVICE_TYPE).put("rsaKey", "");
            new InitResponseHandler(initStore, result).handleInitResponse(new JSONObject().put("status", "0").put("msg", "success").put("info", new JSONArray().put(app)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        InitBean.AppInfo app = appInfo();
        if (app == null) {
            callback.onPreLoginFailure(JsonBuildUtil.getJsonString(NOT_INITED, "未初始化"));
            return;
        }
        LoginAuthManager.getInstance().preLogin(activity, new Answers() {
            @Override
            public void onPreLoginSuccessResult(String json, int type) {
                callback.onPreLoginSuccess();
            }

            @Override
            public void onPreLoginFailuresResult(String error, int type) {
                callback.onPreLoginFailure(error);
            }
        }, app);
    }

    /** Shows the auth page; a tap on its login button ends in onTokenSuccessResult(token, operatorType). */
    public void login(Activity activity, TokenCallback callback, UIConfigBuild config) {
        InitBean.AppInfo app = appInfo();
        if (app == null) {
            callback.onTokenFailureResult(JsonBuildUtil.getJsonString(NOT_INITED, "未初始化"));
            return;
        }
        LoginAuthManager.getInstance().startAuth(activity, new Answers() {
            @Override
            public void onSuccessResult(String json, int type) {
                if (config == null || config.isAutoClosAuthPage()) closeOauthPage();
                JSONObject result = parse(json);
                callback.onTokenSuccessResult(result.optString("token"), result.optString("operatorType"));
            }

            @Override
            public void onFailureResult(String error, int type) {
                callback.onTokenFailureResult(error);
            }

            @Override
            public void onCheckedChangeListener(boolean checked) {
                callback.onCheckboxCheckedChange(checked);
            }

            @Override
            public void onCheckBoxChecked(Context context, JSONObject jsonObject) {
                callback.onCheckboxChecked(context, jsonObject);
            }
        }, app, config);
    }

    public void closeOauthPage() {
        RequestClient client = LoginAuthManager.getInstance().requestClient;
        if (client != null && client.authPage != null) client.authPage.close();
    }

    public String getOperatorType(Context context) {
        return Carrier.operatorType();
    }

    public void setDebugMode(boolean debug) {
        RichLogUtil.debug = debug;
    }

    /** Time limit of a token request, in milliseconds. */
    public void setOverTime(int overTime) {
        Carrier.overTimeMs = overTime;
    }

    private InitBean.AppInfo appInfo() {
        InitBean bean = initStore.get();
        return bean == null || bean.infoList.isEmpty() ? null : bean.infoList.get(0);
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private abstract static class Answers implements ModelCallback {
        public void onGetAccessCodeSuccessResult(String token, int type) {}
        public void onGetAccessCodeFailureResult(String error, int type) {}
        public void onPreLoginSuccessResult(String json, int type) {}
        public void onPreLoginFailuresResult(String error, int type) {}
        public void onSuccessResult(String json, int type) {}
        public void onFailureResult(String error, int type) {}
        public void onCheckedChangeListener(boolean checked) {}
        public void onCheckBoxChecked(Context context, JSONObject jsonObject) {}
    }
}
