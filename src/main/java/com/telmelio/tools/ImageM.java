package com.telmelio.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/***
 * @Description 类描述：本地图片读取
 */
public class ImageM {

    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;

    /***
     * @Description 功能描述：按原尺寸读取本地图片，失败返回 null
     */
    public static Bitmap getLocalBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /***
     * @Description 功能描述：读取本地图片的缩略图（按 2 的幂缩小到不超过 480x800 左右），失败返回 null
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= SMALL_WIDTH
                && options.outHeight / (sample * 2) >= SMALL_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
