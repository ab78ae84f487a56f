// Stand-in for the carrier one-key login SDK com.rich.oauth (not served): auth page and token
// results.
package com.rich.oauth.callback;

import android.content.Context;

import org.json.JSONObject;

public interface TokenCallback {
    void onTokenSuccessResult(String token, String carrier);

    void onTokenFailureResult(String error);

    void onCheckboxChecked(Context context, JSONObject jsonObj);

    void onLoginClickComplete(Context context, JSONObject jsonObj);

    void onLoginClickStart(Context context, JSONObject jsonObj);

    void onCheckboxCheckedChange(boolean checked);

    void onAuthLoginListener(Context context);

    void onPressBackListener(Context context);
}
