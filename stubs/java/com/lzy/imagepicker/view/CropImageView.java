/*
 * Stand-in for com.lzy.imagepicker.view.CropImageView (jeasonlzy ImagePicker), written for this
 * project; it is not the vendor's code. The project only uses its Style; the stand-in picker
 * crops without a crop view (a centre crop, see ui.ImageGridActivity).
 */
package com.lzy.imagepicker.view;

/**
 * @Description 类描述：裁剪框形状。
 */
public class CropImageView {

    public enum Style {
        RECTANGLE
    }

    private CropImageView() {
    }
}
