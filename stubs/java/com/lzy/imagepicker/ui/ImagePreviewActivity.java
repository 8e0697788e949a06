/*
 * Stand-in for com.lzy.imagepicker.ui.ImagePreviewActivity (the app's modified jeasonlzy
 * ImagePicker), written for this project; it is not the vendor's code. Layout: res/layout/ip_image_preview.xml.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.loader.ImageLoader;
import com.telmelio.zanzuba.R;

import java.util.ArrayList;

/**
 * @Description 类描述：全屏左右滑动查看图片（本地路径或 http 地址），标题显示“当前/总数”，点图片显示/隐藏标题栏。
 * Extras: "extra_image_items" (ArrayList&lt;ImageItem&gt;), "selected_image_position" (int).
 * Only the view-only mode the project uses ("isCommonView" = true) exists, so "isCommonView"
 * and "isOrigin" are not read.
 */
public class ImagePreviewActivity extends Activity {

    private ArrayList<ImageItem> items;
    private TextView tvTitle;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_image_preview);
        items = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        int current = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        current = Math.max(0, Math.min(current, items.size() - 1));
        tvTitle = (TextView) findViewById(R.id.ip_tv_title);
        findViewById(R.id.ip_btn_back).setOnClickListener(v -> finish());
        final View topBar = findViewById(R.id.ip_top_bar);
        final ImageLoader loader = ImagePicker.getInstance().getImageLoader() != null
                ? ImagePicker.getInstance().getImageLoader() : new GlideImageLoader();
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewPager pager = (ViewPager) findViewById(R.id.ip_viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain ImageView fitted to the screen with no pinch zoom, where
                // the library's pages use a zoomable PhotoView.
                ImageView iv = new ImageView(ImagePreviewActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(v -> topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loader.displayImage(ImagePreviewActivity.this, items.get(position).path, iv, dm.widthPixels, dm.heightPixels);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        pager.setCurrentItem(current, false);
        showTitle(current);
    }

    private void showTitle(int position) {
        tvTitle.setText(items.isEmpty() ? "0/0" : (position + 1) + "/" + items.size());
    }
}
