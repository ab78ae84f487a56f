/*
 * AuthPage forwards each later change of the agreement checkbox here.
 */
package rich;

/**
 * 授权页协议勾选状态变化
 */
public interface CheckedListener {
    void onCheckedChanged(boolean isChecked);
}
