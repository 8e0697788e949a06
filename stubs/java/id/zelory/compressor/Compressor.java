/*
 * Stand-in for id.zelory.compressor.Compressor (the 1.0.x Builder API), written for this project;
 * it is not the vendor's code. Only the members the project calls are here.
 */
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @Description 类描述：图片压缩。解码时缩小到最大 612x816（1.0.x 的默认值，按 EXIF 方向旋正），
 * 再以设定的格式和质量写入目标目录，文件名为原文件名加格式扩展名。
 */
public class Compressor {

    private static final int MAX_WIDTH = 612;
    private static final int MAX_HEIGHT = 816;

    private final int quality;
    private final Bitmap.CompressFormat format;
    private final String destinationDirectoryPath;

    private Compressor(Builder builder) {
        quality = builder.quality;
        format = builder.format;
        destinationDirectoryPath = builder.destinationDirectoryPath != null ? builder.destinationDirectoryPath
                : builder.context.getCacheDir().getPath() + File.separator + "images";
    }

    /**
     * Returns the compressed copy. When the image cannot be decoded or written, the
     * source file itself is returned.
     */
    public File compressToFile(File file) {
        String path = file.getAbsolutePath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return file;
        }
        int degrees = exifDegrees(path);
        boolean turned = degrees == 90 || degrees == 270;
        int w = turned ? opts.outHeight : opts.outWidth;
        int h = turned ? opts.outWidth : opts.outHeight;
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / w, (float) MAX_HEIGHT / h));
        int tw = Math.max(1, Math.round(w * scale));
        int th = Math.max(1, Math.round(h * scale));
        int sample = 1;
        while (w / (sample * 2) >= tw && h / (sample * 2) >= th) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return file;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        int bw = turned ? th : tw;
        int bh = turned ? tw : th;
        matrix.preScale((float) bw / bitmap.getWidth(), (float) bh / bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File dir = new File(destinationDirectoryPath);
        dir.mkdirs();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String ext = format == Bitmap.CompressFormat.PNG ? "png" : format == Bitmap.CompressFormat.JPEG ? "jpg" : "webp";
        File out = new File(dir, name + "." + ext);
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            result.compress(format, quality, os);
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
        return out;
    }

    private static int exifDegrees(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public static class Builder {
        private final Context context;
        private int quality = 80;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
