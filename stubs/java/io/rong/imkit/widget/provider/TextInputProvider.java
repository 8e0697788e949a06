/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * 文本输入。
 */
public class TextInputProvider extends InputProvider.MainInputProvider {
    public TextInputProvider(RongContext context) {
        super(context);
    }
}
