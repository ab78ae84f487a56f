/*
 * An Exception carrying a message and an ErrorDetail, both kept exactly as given.
 */
package rich;

/**
 * 初始化接口的错误；detail 为空时表示网络不可用
 */
public class ResponseError extends Exception {

    public final ErrorDetail detail;

    public ResponseError(String message, ErrorDetail detail) {
        super(message);
        this.detail = detail;
    }
}
