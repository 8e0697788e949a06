/*
 * Draws a tab strip for a ViewPager. setViewPager makes one clickable TextView per adapter page
 * and installs a page listener. Scroll callbacks store the current page and offset and trigger a
 * redraw, so onDraw can slide the indicator between tabs, and page selection recolors the tabs
 * through updateTabs. Style setters only store their values and then redraw or rerun updateTabs.
 */
package com.telmelio.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.tools.ConvertM;

/***
 * @Description 类描述：ViewPager 顶部标签栏。每页一个标签（标题取 getPageTitle），点击切页；
 * 底部画一条底线和跟随滑动的指示条，标签之间画分割线，当前页标签用选中文字颜色
 */
public class TopSlidingMenu extends LinearLayout {

    private static final int UNDERLINE_COLOR = 0x1A000000;

    private final Paint paint = new Paint();
    private ViewPager pager;
    private boolean shouldExpand;
    private int dividerColor = UNDERLINE_COLOR, indicatorColor = 0xFF666666;
    private int textColor = 0xFF666666, selectedTextColor = 0xFF666666;
    private int underlineHeight, indicatorHeight, textSize;
    /** 滑动中的页及偏移，用于画指示条 */
    private int scrollPosition;
    private float scrollOffset;

    public TopSlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; this call is needed for the underline, indicator
        // and dividers to show.
        setWillNotDraw(false);
        underlineHeight = ConvertM.dp2px(context, 1);
        indicatorHeight = ConvertM.dp2px(context, 3);
        // 14 sp is converted to pixels, since setTextSize and updateTabs work in px.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Places the indicator under the current page before any scroll callback arrives.
        scrollPosition = pager.getCurrentItem();
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Tabs are built once from the adapter count at this call, so pages added later need
        // another setViewPager call.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int pad = ConvertM.dp2px(getContext(), 12);
            tab.setPadding(pad, 0, pad, 0);
            // Clicking a tab moves the pager, whose callbacks then update the indicator and the
            // colors.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            addView(tab);
        }
        // setOnPageChangeListener holds one listener, so this replaces any listener set earlier on
        // the pager.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                scrollPosition = position;
                scrollOffset = offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        updateTabs();
    }

    /** 标签是否等分铺满宽度 */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabs();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** 底线高度，单位 px */
    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    /** 指示条高度，单位 px */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** 标签字号，单位 px */
    public void setTextSize(int size) {
        textSize = size;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    private void updateTabs() {
        int current = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Expand gives each tab weight 1 and zero width, for equal widths; otherwise each tab
            // is as wide as its text plus padding.
            tab.setLayoutParams(shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == current ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int h = getHeight();
        // The underline always uses this fixed color; dividerColor applies only to the separators.
        paint.setColor(UNDERLINE_COLOR);
        canvas.drawRect(0, h - underlineHeight, getWidth(), h, paint);
        // Clamped, so a stored position past the last tab still draws under the last one.
        View tab = getChildAt(Math.min(scrollPosition, count - 1));
        float left = tab.getLeft(), right = tab.getRight();
        if (scrollOffset > 0 && scrollPosition + 1 < count) {
            View next = getChildAt(scrollPosition + 1);
            // Both edges move toward the next tab: tab 1 at 100–200, tab 2 at 200–320 and offset
            // 0.25 give 125–230.
            left += scrollOffset * (next.getLeft() - left);
            right += scrollOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, h - indicatorHeight, right, h, paint);
        paint.setColor(dividerColor);
        int pad = ConvertM.dp2px(getContext(), 12);
        // Draws count - 1 separators, each 1 px wide at a tab's right edge and inset 12 dp from
        // the top and bottom.
        for (int i = 0; i < count - 1; i++) {
            int x = getChildAt(i).getRight();
            canvas.drawRect(x, pad, x + 1, h - pad, paint);
        }
    }
}
