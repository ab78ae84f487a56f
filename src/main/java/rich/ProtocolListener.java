package rich;

/**
 * 协议页面事件（授权页未使用，保留默认行为）
 */
public interface ProtocolListener {
}
