/*
 * Holds the two listener interfaces for the init call; the private constructor blocks instances.
 */
package rich;

/**
 * 初始化接口的回调：返回结果与错误
 */
public final class Callbacks {

    private Callbacks() {}

    public interface ErrorListener {
        void handleInitError(ResponseError error);
    }

    public interface ResponseListener {
        void handleInitResponse(Object response);
    }
}
