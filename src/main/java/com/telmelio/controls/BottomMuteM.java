/*
 * Lays out a row of MenuItemM children with equal widths and keeps their look in step with their
 * selected state. setMimList wires each item's click first to setSelectedState and then to the
 * listener stored for that position. Every setter that changes icons, colors or selection ends in
 * refresh, which repaints all items from their current isSelected value. index changes only when
 * an item is selected, so getIndex keeps the last selection.
 */
package com.telmelio.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/***
 * @Description 类描述：底部导航栏。等分放置 MenuItemM，选中项换用选中图标和选中文字颜色；
 * 点击某项时先选中它（getIndex 随之更新），再回调该项的监听
 */
public class BottomMuteM extends LinearLayout {

    public interface OnClickListenerM {
        void onClick(View v);
    }

    /**
     * Holds the list passed to setMimList itself, not a copy; the position in this list is the key
     * for icons, texts and listeners.
     */
    private List<MenuItemM> mimList = new ArrayList<MenuItemM>();
    /**
     * Keyed by item position, so listeners can be registered before or after setMimList.
     */
    private final SparseArray<OnClickListenerM> listeners = new SparseArray<OnClickListenerM>();
    private int[] icons, iconsSelected;
    private int textColor = Color.GRAY, textColorSelected = Color.BLACK;
    /** 角标图片（新消息点、更多、数字底），目前没有调用方显示角标 */
    private int newImage, moreImage, numsImage;
    private int index;

    public BottomMuteM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setMimList(List<MenuItemM> list) {
        removeAllViews();
        mimList = list;
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            MenuItemM mim = list.get(i);
            // Style 3 puts the icon above the text.
            mim.setIconStyle(3);
            mim.setOnClickListener(new MenuItemM.OnClickListenerM() {
                @Override
                public void onClick(View v) {
                    // Selecting before the callback means getIndex already returns this position
                    // inside the listener.
                    setSelectedState(position, true);
                    OnClickListenerM listener = listeners.get(position);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            // Zero width with weight 1 gives each item an equal share of the row.
            addView(mim, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    public void setText(String[] text) {
        // Stops at the shorter of the two, so extra texts are ignored and extra items keep their
        // text.
        for (int i = 0; i < mimList.size() && i < text.length; i++) {
            mimList.get(i).setText(text[i]);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        refresh();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        refresh();
    }

    public void setNewImage(int resId) {
        newImage = resId;
    }

    public void setMoreImage(int resId) {
        moreImage = resId;
    }

    public void setNumsImage(int resId) {
        numsImage = resId;
    }

    /** 各项的图标 */
    public void setBackground(int[] resIds) {
        icons = resIds;
        refresh();
    }

    /** 各项选中时的图标 */
    public void setBackgroundSelected(int[] resIds) {
        iconsSelected = resIds;
        refresh();
    }

    /** 选中第 index 项时其余项取消选中 */
    public void setSelectedState(int index, boolean selected) {
        for (int i = 0; i < mimList.size(); i++) {
            if (i == index) {
                mimList.get(i).setSelected(selected);
            } else if (selected) {
                mimList.get(i).setSelected(false);
            }
        }
        if (selected) {
            this.index = index;
        }
        refresh();
    }

    public void setOnClickListener(int index, OnClickListenerM listener) {
        listeners.put(index, listener);
    }

    /** 当前选中项 */
    public int getIndex() {
        return index;
    }

    private void refresh() {
        for (int i = 0; i < mimList.size(); i++) {
            MenuItemM mim = mimList.get(i);
            boolean selected = mim.isSelected();
            // A selected item falls back to the normal icons when no selected set was given.
            int[] ids = selected && iconsSelected != null ? iconsSelected : icons;
            // An item past the end of the array keeps its current icon; for example, 3 items with
            // 2 icons leave item 2 unchanged.
            if (ids != null && i < ids.length) {
                mim.setBackground(ids[i]);
            }
            mim.setTextColor(selected ? textColorSelected : textColor);
        }
    }
}
