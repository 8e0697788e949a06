/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * 扩展面板：图片。
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
