/*
 * Single-method contract, so a lambda can supply the conversion of raw keyboard text.
 */
package app.transform;

/**
 * 把键盘输入的原文转换成调用方需要的形式
 */
public interface TextTransformer {

    String transform(String raw);
}
