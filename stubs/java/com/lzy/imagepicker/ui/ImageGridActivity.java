/*
 * Stand-in for com.lzy.imagepicker.ui.ImageGridActivity (the app's modified jeasonlzy
 * ImagePicker), written for this project; it is not the vendor's code. Layouts: res/layout/ip_*.xml.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.loader.ImageLoader;
import com.telmelio.zanzuba.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description 类描述：图片网格。列出外部存储 Pictures、DCIM、Download 下的图片（新的在前），
 * 可选第一格“拍照”。单选：点一张即返回，开启裁剪时先居中裁剪成 outPutX x outPutY 的 JPEG，
 * 存到 ImagePicker 的 imageFilePath 目录；多选：点选（最多 selectLimit 张）后点“完成”。
 * 结果：resultCode 1004，extra "extra_result_items" = ArrayList&lt;ImageItem&gt;。
 */
public class ImageGridActivity extends Activity {

    private static final int REQUEST_CODE_TAKE = 1001;
    private static final String[] IMAGE_EXTS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};

    private ImagePicker picker;
    private ImageLoader loader;
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView btnOk;
    private File takeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_image_grid);
        picker = ImagePicker.getInstance();
        loader = picker.getImageLoader() != null ? picker.getImageLoader() : new GlideImageLoader();
        findViewById(R.id.ip_btn_back).setOnClickListener(v -> finish());
        btnOk = (TextView) findViewById(R.id.ip_btn_ok);
        if (picker.isMultiMode()) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(v -> {
                if (!selected.isEmpty()) {
                    returnItems(selected);
                }
            });
        }
        images.addAll(findImages());
        findViewById(R.id.ip_tv_empty).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        GridView grid = (GridView) findViewById(R.id.ip_grid);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onCellClick(position));
        updateOk();
    }

    /**
     * Images are found by walking the public Pictures, DCIM and Download folders on disk, up to
     * three folder levels deep, skipping dot-folders and empty files, newest first. The library
     * instead queries the MediaStore content provider and groups the results into folders the user
     * can switch between.
     */
    private List<String> findImages() {
        ArrayList<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 3);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 3);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), files, 3);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                if (depth > 0 && !f.getName().startsWith(".")) {
                    collect(f, out, depth - 1);
                }
                continue;
            }
            String name = f.getName().toLowerCase();
            for (String ext : IMAGE_EXTS) {
                if (name.endsWith(ext) && f.length() > 0) {
                    out.add(f);
                    break;
                }
            }
        }
    }

    private void onCellClick(int position) {
        if (picker.isShowCamera()) {
            if (position == 0) {
                takePicture();
                return;
            }
            position--;
        }
        String path = images.get(position);
        if (!picker.isMultiMode()) {
            pick(path);
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= picker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateOk();
    }

    private void updateOk() {
        btnOk.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
    }

    /** Single mode: crops when crop is on, then returns the one image. */
    private void pick(String path) {
        if (picker.isCrop()) {
            path = crop(path);
            if (path == null) {
                Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ArrayList<String> one = new ArrayList<>();
        one.add(path);
        returnItems(one);
    }

    private void returnItems(List<String> paths) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String p : paths) {
            items.add(new ImageItem(p));
        }
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    private File outputDir() {
        String path = picker.getImageFilePath();
        File dir = path != null ? new File(path) : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    private void takePicture() {
        takeFile = new File(outputDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeFile));
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKE || resultCode != RESULT_OK || takeFile == null || !takeFile.exists()) {
            return;
        }
        String path = takeFile.getAbsolutePath();
        if (!picker.isMultiMode()) {
            pick(path);
        } else if (selected.size() >= picker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
            returnItems(selected);
        }
    }

    /** Centre crop to outPutX x outPutY (upright per EXIF), saved as JPEG; null when unreadable. */
    private String crop(String path) {
        // The saved size is outPutX/outPutY, falling back to focusWidth/focusHeight when not
        // positive. In the library, the focus size is only the on-screen crop frame.
        int outX = picker.getOutPutX() > 0 ? picker.getOutPutX() : picker.getFocusWidth();
        int outY = picker.getOutPutY() > 0 ? picker.getOutPutY() : picker.getFocusHeight();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        if (w <= 0 || h <= 0 || outX <= 0 || outY <= 0) {
            return null;
        }
        int degrees = exifDegrees(path);
        boolean turned = degrees == 90 || degrees == 270;
        int ax = turned ? outY : outX;
        int ay = turned ? outX : outY;
        int cw = w;
        int ch = h;
        if ((long) w * ay > (long) h * ax) {
            cw = (int) ((long) h * ax / ay);
        } else {
            ch = (int) ((long) w * ay / ax);
        }
        int sample = 1;
        while (cw / (sample * 2) >= ax && ch / (sample * 2) >= ay) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, opts);
        if (src == null) {
            return null;
        }
        float f = (float) src.getWidth() / w;
        int cx = Math.max(1, Math.min(src.getWidth(), Math.round(cw * f)));
        int cy = Math.max(1, Math.min(src.getHeight(), Math.round(ch * f)));
        Matrix matrix = new Matrix();
        matrix.postScale((float) ax / cx, (float) ay / cy);
        matrix.postRotate(degrees);
        Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - cx) / 2, (src.getHeight() - cy) / 2, cx, cy, matrix, true);
        File file = new File(outputDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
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

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + (picker.isShowCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.ip_grid_item, parent, false);
            int size = ((GridView) parent).getColumnWidth();
            if (size <= 0) {
                size = getResources().getDisplayMetrics().widthPixels / 3;
            }
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView thumb = (ImageView) v.findViewById(R.id.ip_iv_thumb);
            boolean camera = picker.isShowCamera() && position == 0;
            v.findViewById(R.id.ip_tv_camera).setVisibility(camera ? View.VISIBLE : View.GONE);
            if (camera) {
                thumb.setImageDrawable(null);
                v.findViewById(R.id.ip_tv_check).setVisibility(View.GONE);
                return v;
            }
            String path = images.get(picker.isShowCamera() ? position - 1 : position);
            loader.displayImage(ImageGridActivity.this, path, thumb, size, size);
            v.findViewById(R.id.ip_tv_check).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return v;
        }
    }
}
