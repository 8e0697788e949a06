/*
 * Builds a vertical bar of letters and reports the letter under the finger. If inflation leaves it
 * empty, it creates one SwitchItemView per entry of R.array.de_search_letters, each with an equal
 * share of the height. The group takes every touch itself, finds the item under the touch's y, and
 * passes it to the ItemHander through the shared click listener. A callback fires only when the
 * finger reaches a different letter within one gesture.
 */
package com.telmelio.zanzuba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telmelio.zanzuba.R;

/**
 * 竖直的字母索引栏。XML中没有子View时按R.array.de_search_letters生成SwitchItemView；
 * 点按或滑过某个字母时把该SwitchItemView交给ItemHander。
 */
public class SwitchGroup extends LinearLayout {

    public interface ItemHander {
        void onClick(View v);
    }

    private ItemHander mItemHander;
    /**
     * Item last reported in the current gesture, which stops repeated callbacks while the finger
     * stays on one letter.
     */
    private View mCurrent;

    private final OnClickListener mItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemHander != null) {
                mItemHander.onClick(v);
            }
        }
    };

    public SwitchGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItems();
    }

    private void initItems() {
        if (getChildCount() == 0) {
            for (String letter : getResources().getStringArray(R.array.de_search_letters)) {
                SwitchItemView item = new SwitchItemView(getContext());
                item.setText(letter);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                item.setTextColor(getResources().getColor(R.color.text));
                // Zero height with weight 1 gives every letter an equal share of the bar's height.
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
        }
        // Also runs for children declared in XML, so they report through the same handler.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(mItemClick);
        }
    }

    public void setItemHander(ItemHander itemHander) {
        this.mItemHander = itemHander;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch, including ones that start on a letter, so onTouchEvent sees the whole
        // gesture and can follow the finger across letters.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                View child = findItemAt((int) event.getY());
                // Only a change of letter is reported. A y outside every letter gives null and
                // keeps the last one.
                if (child != null && child != mCurrent) {
                    mCurrent = child;
                    mItemClick.onClick(child);
                }
                return true;
            default:
                // Up, cancel and any other action end the gesture, so touching the same letter
                // again reports it again.
                mCurrent = null;
                return true;
        }
    }

    private View findItemAt(int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The range is half-open, so a y on the border between two letters belongs to the
            // lower one. With 10-pixel items, y 20 picks the third (top 20, bottom 30). Children
            // that are not SwitchItemView are skipped.
            if (child instanceof SwitchItemView && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
