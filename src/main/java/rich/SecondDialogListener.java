package rich;

/**
 * 协议未勾选时的二次确认弹窗
 */
public interface SecondDialogListener {
}
