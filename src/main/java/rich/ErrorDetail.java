/*
 * An immutable pair of an error code and its description. toString prints both, with desc in
 * single quotes.
 */
package rich;

/**
 * 错误详情：错误码与描述
 */
public class ErrorDetail {

    public final int code;
    public final String desc;

    public ErrorDetail(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "ErrorDetail{code=" + code + ", desc='" + desc + "'}";
    }
}
