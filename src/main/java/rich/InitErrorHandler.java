package rich;

import com.rich.oauth.callback.InitResultCallback;
import com.rich.oauth.util.JsonBuildUtil;

/**
 * 错误情况的处理
 */
public class InitErrorHandler implements Callbacks.ErrorListener {

    public final InitResultCallback callback;

    /**
     * initStore is accepted and never kept.
     */
    public InitErrorHandler(InitStore initStore, InitResultCallback initResultCallback) {
        callback = initResultCallback;
    }

    @Override
    public void handleInitError(ResponseError error) {
        ErrorDetail detail = error.detail;
        // With no detail, reports 81010 and a fixed network hint; otherwise 50004 with both
        // objects' strings appended to the message in resultDesc.
        if (detail == null) {
            callback.initFailure(JsonBuildUtil.getJsonString(81010, "初始化接口失败，请打开移动网络，并稍后进行登录"));
            return;
        }
        callback.initFailure(JsonBuildUtil.getJsonString(50004, new StringBuilder("初始化接口失败：").append(error.getMessage()).append(error.toString()).append(detail.toString()).toString()));
    }
}
