/*
 * Shows a list of Advertise images in a ViewPager and advances one page on a timer. The adapter
 * builds each page from the current fields when it is instantiated and reports POSITION_NONE, so
 * every setter only calls notifyDataSetChanged and all pages are rebuilt. The loop runnable is
 * started on attach, removed on detach, and reposts itself every LOOP_DELAY ms while attached.
 */
package com.telmelio.controls;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelio.tools.Advertise;

import java.util.ArrayList;
import java.util.List;

/***
 * @Description 类描述：自动轮播的广告图。没有图片时显示默认图；
 * 显示在窗口上时每 4 秒翻到下一张，最后一张后回到第一张
 */
public class LoopImageM extends ViewPager {

    public interface OnClickListenerM {
        void onClick(View v);
    }

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long LOOP_DELAY = 4000;

    private int defaultImage, imageCount;
    private List<Advertise> images = new ArrayList<Advertise>();
    /**
     * Keyed by page position and looked up at click time, so listeners can be set before or after
     * the images.
     */
    private final SparseArray<OnClickListenerM> listeners = new SparseArray<OnClickListenerM>();

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            // Counted on each tick, so a changed image list or count is picked up without
            // restarting the loop.
            int count = getAdapter().getCount();
            if (count > 1) {
                // Wraps around: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            // Reposts even with one page or none, so paging starts once more images arrive.
            postDelayed(this, LOOP_DELAY);
        }
    };

    public LoopImageM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // An empty list still gives one page for the default image. Otherwise the count is
                // capped by imageCount: imageCount 5 with 3 images gives 3 pages, and imageCount
                // left at 0 gives no pages.
                return images.isEmpty() ? 1 : Math.min(imageCount, images.size());
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (images.isEmpty()) {
                    if (defaultImage != 0) {
                        iv.setImageResource(defaultImage);
                    }
                } else {
                    // The default image id shows while loading, on failure and for an empty
                    // address; images are cached in memory and on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
                            .showImageOnFail(defaultImage).showImageForEmptyUri(defaultImage)
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    // 图片地址已是完整 URL
                    ImageLoader.getInstance().displayImage(images.get(position).getImgFid(), iv, options);
                    // Only real images get a click listener, so the default page does not respond
                    // to clicks.
                    iv.setOnClickListener(v -> {
                        OnClickListenerM listener = listeners.get(position);
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    });
                }
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Every live page is destroyed and rebuilt on notifyDataSetChanged, so new images
                // or a new default image appear at once.
                return POSITION_NONE;
            }
        });
    }

    public void setDefaultImage(int resId) {
        defaultImage = resId;
        getAdapter().notifyDataSetChanged();
    }

    /** 轮播的图片张数 */
    public void setImageCount(int count) {
        imageCount = count;
        getAdapter().notifyDataSetChanged();
    }

    /** 轮播的图片，显示前 imageCount 张，回到第一张 */
    public void setImage(List<Advertise> list) {
        // Copies the list, so later changes to the caller's list do not reach the pager until
        // setImage is called again.
        images = new ArrayList<Advertise>(list);
        getAdapter().notifyDataSetChanged();
        // Jumps to the first page without animation.
        setCurrentItem(0, false);
    }

    /** 点击第 index 张图片时回调 */
    public void setOnClickListener(int index, OnClickListenerM listener) {
        listeners.put(index, listener);
    }

    /** 当前显示的图片序号 */
    public int getIndex() {
        return getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps repeated attaches from running two loops at once.
        removeCallbacks(loop);
        postDelayed(loop, LOOP_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loop);
        super.onDetachedFromWindow();
    }
}
