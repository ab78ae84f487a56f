package rich;

/**
 * 拼接文字
 */
public final class Texts {

    private Texts() {}

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }
}
