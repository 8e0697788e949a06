/*
 * Builds a list row from code: an icon, a column with a single-line title and a content line, and
 * an expand icon. The content line and the expand icon start hidden and are shown through
 * setVisibleContent and setVisibleExpand. Each of the other setters changes only the view it
 * names.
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
 * @Description 类描述：列表行。左侧图标、标题及可选的内容行、右侧展开图标（默认隐藏）。
 * 点击回调收到的 View 是本控件（可取 setTag 的值）
 */
public class MessageItemM extends LinearLayout {

    public interface OnClickListener {
        void onClick(View v);
    }

    private final ImageView ivIcon, ivExpand;
    private final TextView tvTitle, tvContent;

    public MessageItemM(Context context) {
        this(context, null);
    }

    public MessageItemM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ConvertM.dp2px(context, 8);
        ivIcon = new ImageView(context);
        // Horizontal padding only, keeping a gap between the icon and the text column.
        ivIcon.setPadding(pad, 0, pad, 0);
        addView(ivIcon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setSingleLine();
        texts.addView(tvTitle);
        tvContent = new TextView(context);
        // Both lines are single-line, so long titles or contents do not make the row taller.
        tvContent.setSingleLine();
        tvContent.setVisibility(GONE);
        texts.addView(tvContent);
        // Width 0 with weight 1 lets the text column fill the space between the two icons.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ivExpand = new ImageView(context);
        ivExpand.setPadding(pad, 0, pad, 0);
        // A gone view takes no space, so until setVisibleExpand(true) the text column reaches the
        // right edge.
        ivExpand.setVisibility(GONE);
        addView(ivExpand);
    }

    public void setImageResourceIcon(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setTextTitle(String text) {
        tvTitle.setText(text);
    }

    public void setTextColorTitle(int color) {
        tvTitle.setTextColor(color);
    }

    /** 字号，单位 sp */
    public void setTextSizeTitle(float size) {
        tvTitle.setTextSize(size);
    }

    public void setVisibleContent(boolean visible) {
        tvContent.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTextContent(String text) {
        tvContent.setText(text);
    }

    public void setTextColorContent(int color) {
        tvContent.setTextColor(color);
    }

    /** 字号，单位 sp */
    public void setTextSizeContent(float size) {
        tvContent.setTextSize(size);
    }

    public void setImageResourceExpand(int resId) {
        ivExpand.setImageResource(resId);
    }

    public void setVisibleExpand(boolean visible) {
        ivExpand.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackColor(int color) {
        setBackgroundColor(color);
    }

    public void setOnClickListener(final OnClickListener listener) {
        // Goes through the row's single View click listener, so each call replaces any listener
        // set earlier.
        super.setOnClickListener(v -> listener.onClick(this));
    }
}
