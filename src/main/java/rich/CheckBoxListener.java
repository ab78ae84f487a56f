/*
 * AuthPage calls this with the host context and the pre-login answer.
 */
package rich;

import android.content.Context;

import org.json.JSONObject;

/**
 * 协议未勾选时点击登录按钮
 */
public interface CheckBoxListener {
    void onCheckBoxChecked(Context context, JSONObject jsonObject);
}
