/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * 会话界面输入区的提供者：主输入区（MainInputProvider）或扩展面板里的一项（ExtendProvider）。
 */
public abstract class InputProvider {
    protected final RongContext mContext;

    public InputProvider(RongContext context) {
        mContext = context;
    }

    public static abstract class MainInputProvider extends InputProvider {
        public MainInputProvider(RongContext context) {
            super(context);
        }
    }

    public static abstract class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
