/*
 * RequestTask.deliver calls this on the main thread with the task's code.
 */
package rich;

import org.json.JSONObject;

/**
 * 运营商请求的结果；code 为请求的 SDKRequestCode
 */
public interface ResultCallback {
    void onResult(int code, JSONObject json);
}
