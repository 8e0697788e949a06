/*
 * Stand-in for com.lzy.imagepicker.bean.ImageItem (the app's modified jeasonlzy ImagePicker),
 * written for this project; it is not the vendor's code.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * @Description 类描述：一张图片：本地文件路径或 http 地址。
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
