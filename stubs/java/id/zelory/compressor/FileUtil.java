/*
 * Stand-in for id.zelory.compressor.FileUtil (Compressor 1.0.x), written for this project;
 * it is not the vendor's code. Only the member the project calls is here.
 */
package id.zelory.compressor;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description 类描述：把 file:// 或 content:// 地址的内容复制到缓存目录里的临时文件（保留原文件名）。
 */
public class FileUtil {

    private FileUtil() {
    }

    /** Copies the file or content behind uri into cacheDir/compressor/&lt;original name&gt; and returns that copy. */
    public static File from(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
        }
        String name = uri.getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "image";
        }
        File dir = new File(context.getCacheDir(), "compressor");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            in.close();
            throw new IOException("cannot create " + dir);
        }
        File temp = new File(dir, name);
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        temp.deleteOnExit();
        return temp;
    }
}
