/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * 扩展面板：拍照。
 */
public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
