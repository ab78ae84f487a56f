package rich;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * 请求参数，以及把结果交回主线程的 ResultCallback
 */
public class RequestTask {

    /**
     * One main-thread handler shared by every task.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Bundle params = new Bundle();
    private final ResultCallback callback;

    RequestTask(ResultCallback callback) {
        this.callback = callback;
    }

    public void putInt(String key, int value) {
        params.putInt(key, value);
    }

    /** Hands the result to the callback on the main thread, with this task's SDKRequestCode. */
    void deliver(JSONObject json) {
        // Read at delivery, so a code put after the task starts still counts; a missing code reads
        // as 0.
        int code = params.getInt("SDKRequestCode");
        MAIN.post(() -> callback.onResult(code, json));
    }
}
