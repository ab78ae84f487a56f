package rich;

/**
 * 协议链接点击（默认由系统打开链接）
 */
public interface ProtocolClickListener {
}
