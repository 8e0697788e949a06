/*
 * Holds an icon and a text in a LinearLayout. setIconStyle removes both children and adds them
 * back in the order and orientation the style needs; the constructor does this once with style 3.
 */
package com.telmelio.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.tools.ConvertM;

/***
 * @Description 类描述：菜单项。图标加文字，图标相对文字的位置由 setIconStyle 决定
 */
public class MenuItemM extends LinearLayout {

    public interface OnClickListenerM {
        void onClick(View v);
    }

    private final ImageView ivIcon;
    private final TextView tvText;

    public MenuItemM(Context context) {
        this(context, null);
    }

    public MenuItemM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        ivIcon = new ImageView(context);
        tvText = new TextView(context);
        int pad = ConvertM.dp2px(context, 2);
        tvText.setPadding(pad, pad, pad, pad);
        setIconStyle(3);
    }

    /** 图标位置：1 在文字左，2 在文字右，3 在文字上，4 在文字下 */
    public void setIconStyle(int style) {
        removeAllViews();
        // Styles other than 1 and 2 are vertical; any value outside 1 to 4 behaves like 4, with
        // the text above the icon.
        setOrientation(style == 1 || style == 2 ? HORIZONTAL : VERTICAL);
        boolean iconFirst = style == 1 || style == 3;
        addView(iconFirst ? ivIcon : tvText);
        addView(iconFirst ? tvText : ivIcon);
    }

    /** 设置图标（不是 View 的背景） */
    public void setBackground(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setText(String text) {
        tvText.setText(text);
    }

    public void setTextColor(int color) {
        tvText.setTextColor(color);
    }

    /** 字号，单位 sp */
    public void setTextSize(float size) {
        tvText.setTextSize(size);
    }

    public void setOnClickListener(final OnClickListenerM listener) {
        // Overloads View.setOnClickListener with this interface and forwards the clicked view,
        // which is this item.
        super.setOnClickListener(v -> listener.onClick(v));
    }
}
