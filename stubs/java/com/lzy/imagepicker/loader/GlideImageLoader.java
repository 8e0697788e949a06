/*
 * Stand-in for com.lzy.imagepicker.loader.GlideImageLoader (the app's modified jeasonlzy
 * ImagePicker), written for this project; it is not the vendor's code. It uses
 * universal-image-loader instead of Glide.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * @Description 类描述：用 Universal-Image-Loader 显示图片；本地路径加 file://，URL 原样加载。
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader
                .getInstance();
        if (!uil.isInited()) {
            uil.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
        String uri = path == null || path.contains("://") ? path : "file://" + path;
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(uri != null && uri.startsWith("http")).considerExifParams(true).build();
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        uil.displayImage(uri, new ImageViewAware(imageView), options, size, null, null);
    }
}
