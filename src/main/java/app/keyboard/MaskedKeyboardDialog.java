/*
 * A keyboard dialog whose public getText() hides the typed characters behind asterisks. Every
 * listener callback and field refresh in the base class reads through getText(), so those see only
 * the mask. getTransformedText() reads the real input and passes it through an optional
 * transformer.
 */
package app.keyboard;

import android.app.Activity;

import app.transform.TextTransformer;

/**
 *  键盘显示转换器
 */
public class MaskedKeyboardDialog extends SecureKeyboardDialog {

    private TextTransformer transformer;

    /**
     *
     * @param activity      context对象
     * @param style         布局格式
     * @param numericOnly   只有数字键盘
     * @param maxLength     字符串长度限制
     * @param listener      监听器
     */
    public MaskedKeyboardDialog(Activity activity,int style, boolean numericOnly, int maxLength, KeyboardListener listener) {
        super(activity,style, numericOnly, maxLength, listener);
    }

    public void setTransformer(TextTransformer transformer) {
        this.transformer = transformer;

    }

    @Override
    public String getText() {
        String raw = super.getText();
        StringBuilder sb = new StringBuilder();
        // The loop writes one '*' per typed character: raw "123" gives "***", and empty input
        // gives "".
        while (sb.length() < raw.length()) {
            sb.append("*");
        }
        return sb.toString();
    }

    public String getTransformedText() {
        String raw = super.getText();
        // With no transformer set, the raw input is returned unchanged.
        if (transformer != null) {
            return transformer.transform(raw);
        }
        return raw;
    }
}
