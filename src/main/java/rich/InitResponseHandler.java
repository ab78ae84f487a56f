/*
 * Turns the raw reply of the init request into an InitBean and reports the outcome through the
 * InitResultCallback. On status "0" the bean is saved to the shared InitStore before the success
 * callback runs. Any other status becomes a failure JSON built by JsonBuildUtil.
 */
package rich;

import android.text.TextUtils;
import android.util.Log;

import com.rich.oauth.callback.InitResultCallback;
import com.rich.oauth.util.JsonBuildUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化接口返回结果的处理
 */
public class InitResponseHandler implements Callbacks.ResponseListener {

    public final InitStore initStore;

    public final InitResultCallback callback;

    public InitResponseHandler(InitStore initStore, InitResultCallback callback) {
        this.initStore = initStore;
        this.callback = callback;
    }

    // 解析json
    @Override
    public void handleInitResponse(Object response) {
        // The reply is cast straight to JSONObject, and a null reply yields code 55557 before any
        // field is read.
        JSONObject json = (JSONObject) response;
        if (null == json) {
            callback.initFailure(JsonBuildUtil.getJsonString(55557, "初始化接口obj为null"));
            return;
        }
        InitBean initBean = new InitBean();
        initBean.status = json.optString("status");
        initBean.msg = json.optString("msg");
        // optJSONArray returns null when info is missing, so infoList is then left empty rather
        // than null.
        JSONArray array = json.optJSONArray("info");
        //初始化appInfo信息
        ArrayList<InitBean.AppInfo> infoList = new ArrayList<>();
        initBean.infoList = infoList;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                InitBean.AppInfo appInfo = new InitBean.AppInfo();
                JSONObject item = array.optJSONObject(i);
                appInfo.appId = item.optString("appId");
                appInfo.appSecret = item.optString("appSecret");
                appInfo.serviceType = item.optInt("serviceType");
                appInfo.rsaKey = item.optString("rsaKey");
                infoList.add(appInfo);
            }
        }
        //判断状态码，如果为初始化成功，则返回数据回去
        if ("0".equals(initBean.status)) {
            // Saving first means the store already holds the bean when initResultSuccess runs.
            initStore.save(initBean);
            callback.initResultSuccess(initBean);
            Log.e("RichAuth", "callback.initResultSuccess(initBean)");
        } else {
            String status = json.optString("status");
            if (!TextUtils.isEmpty(status)) {
                // A non-empty status other than "0" becomes the error code itself, so status
                // "1002" with msg "x" reports code 1002 and message "x".
                callback.initFailure(JsonBuildUtil.getJsonString(Integer.parseInt(status), json.optString("msg")));
                Log.e("RichAuth", "!TextUtils.isEmpty(status)");
            } else {
                // A missing or empty status falls back to code 50016, paired with whatever msg the
                // reply carried.
                callback.initFailure(JsonBuildUtil.getJsonString(50016, json.optString("msg")));
                Log.e("RichAuth", "JsonBuildUtil.getJsonString(50016");
            }
        }
    }
}
