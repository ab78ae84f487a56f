// Stand-in for the carrier one-key login SDK com.rich.oauth (not served): what the carrier
// flows in rich.LoginAuthManager report; the last argument is the service type.
package com.rich.oauth.callback;

import android.content.Context;

import org.json.JSONObject;

public interface ModelCallback {
    void onGetAccessCodeSuccessResult(String token, int type);

    void onGetAccessCodeFailureResult(String error, int type);

    void onPreLoginSuccessResult(String json, int type);

    void onPreLoginFailuresResult(String error, int type);

    void onSuccessResult(String json, int type);

    void onFailureResult(String error, int type);

    void onCheckedChangeListener(boolean checked);

    void onCheckBoxChecked(Context context, JSONObject jsonObject);
}
