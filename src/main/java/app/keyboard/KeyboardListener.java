/*
 * Callback contract that a keyboard implementation calls as it is shown, edited, filled, confirmed
 * or dismissed.
 */
package app.keyboard;

/**
 * 键盘事件监听，每个方法都收到当前显示的文本
 */
public interface KeyboardListener {

    void onShow(String text);

    void onDismiss(String text);

    void onConfirm(String text);

    void onClear(String text);

    void onInputFull(String text);

    void onInput(String text);

    void onDelete(String text);
}
