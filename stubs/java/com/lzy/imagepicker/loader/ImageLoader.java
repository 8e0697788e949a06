/*
 * Stand-in for com.lzy.imagepicker.loader.ImageLoader (jeasonlzy ImagePicker), written for this
 * project; it is not the vendor's code.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * @Description 类描述：选择器显示图片用的加载器接口。
 */
public interface ImageLoader {

    /** path: a local file path or an http(s)/file/content URL; width/height: target size in pixels. */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
