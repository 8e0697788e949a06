/*
 * Builds a title bar from three TextViews in a RelativeLayout: left and right are pinned to the
 * edges, and setTitlePosition places the title. Each side has one compound drawable slot for its
 * image, which updateImages rebuilds for both sides whenever any image id changes. Both sides
 * share one text color pair, rebuilt by updateTextColor. Each side's click is forwarded to its own
 * listener interface.
 */
package com.telmelio.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelio.tools.ConvertM;

/***
 * @Description 类描述：标题栏。左侧返回图片+文字、中间标题、右侧文字或图片；
 * 左右两侧的图片和文字颜色各有按下态，点击分别回调 OnClickListenerL / OnClickListenerR
 */
public class TitleBarM extends RelativeLayout {

    public interface OnClickListenerL {
        void onClick(View v);
    }

    public interface OnClickListenerR {
        void onClick(View v);
    }

    private final TextView tvLeft, tvTitle, tvRight;
    private int leftImage, leftImageSelected, rightImage, rightImageSelected;
    /**
     * Same white that addText gives every TextView, so the color list keeps white until it is
     * changed.
     */
    private int leftTextColor = Color.WHITE;
    /**
     * Null means pressed text keeps the normal color.
     */
    private Integer leftTextColorSelected;

    public TitleBarM(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each TextView gets a generated id in addText, which the title's RIGHT_OF and LEFT_OF
        // rules refer to.
        tvLeft = addText(ALIGN_PARENT_LEFT);
        tvRight = addText(ALIGN_PARENT_RIGHT);
        tvTitle = addText(CENTER_IN_PARENT);
        tvTitle.setTextSize(18);
        tvLeft.setCompoundDrawablePadding(ConvertM.dp2px(context, 4));
        // Starts centered; this replaces the params set in addText.
        setTitlePosition(1);
    }

    private TextView addText(int rule) {
        TextView tv = new TextView(getContext());
        tv.setId(generateViewId());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        int pad = ConvertM.dp2px(getContext(), 10);
        tv.setPadding(pad, 0, pad, 0);
        tv.setTextColor(Color.WHITE);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // Full height with vertical centering keeps the text in the middle of the bar and makes
        // the whole height clickable.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        addView(tv, lp);
        return tv;
    }

    public void setBackColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    public void setTitleVisible(boolean visible) {
        tvTitle.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 字号，单位 sp */
    public void setTitleTextSize(float size) {
        tvTitle.setTextSize(size);
    }

    /** 标题位置：0 居左（紧靠左侧按钮），1 居中，2 居右（紧靠右侧按钮） */
    public void setTitlePosition(int position) {
        // New params each time drop earlier rules, so only one placement rule is active.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (position == 0) {
            lp.addRule(RIGHT_OF, tvLeft.getId());
        } else if (position == 2) {
            lp.addRule(LEFT_OF, tvRight.getId());
        } else {
            // Any value other than 0 and 2 centers the title.
            lp.addRule(CENTER_IN_PARENT);
        }
        tvTitle.setLayoutParams(lp);
    }

    public void setLeftVisible(boolean visible) {
        tvLeft.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public String getLeftText() {
        return tvLeft.getText().toString();
    }

    public void setLeftMaxEms(int ems) {
        tvLeft.setMaxEms(ems);
    }

    /** 左右两侧文字的颜色 */
    public void setLeftTextColor(int color) {
        leftTextColor = color;
        updateTextColor();
    }

    /** 左右两侧文字按下时的颜色 */
    public void setLeftTextColorSelected(int color) {
        leftTextColorSelected = color;
        updateTextColor();
    }

    public void setLeftBackImage(int resId) {
        leftImage = resId;
        updateImages();
    }

    public void setLeftBackImageSeleted(int resId) {
        leftImageSelected = resId;
        updateImages();
    }

    public void setRightVisible(boolean visible) {
        tvRight.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setRightMaxEms(int ems) {
        tvRight.setMaxEms(ems);
    }

    public void setRightBackImage(int resId) {
        rightImage = resId;
        updateImages();
    }

    public void setRightBackImageSeleted(int resId) {
        rightImageSelected = resId;
        updateImages();
    }

    public void setOnClickLisenerL(final OnClickListenerL listener) {
        tvLeft.setOnClickListener(v -> listener.onClick(v));
    }

    public void setOnClickLisenerR(final OnClickListenerR listener) {
        tvRight.setOnClickListener(v -> listener.onClick(v));
    }

    private void updateTextColor() {
        tvLeft.setTextColor(ButtonM.colors(leftTextColor, leftTextColorSelected));
        // The right text uses the same pair as the left.
        tvRight.setTextColor(ButtonM.colors(leftTextColor, leftTextColorSelected));
    }

    private void updateImages() {
        Context c = getContext();
        // The image sits left of the text on both sides. An image id of 0 clears that side's
        // image, and a selected id of 0 makes the pressed state use the normal image.
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(leftImage == 0 ? null : ButtonM.drawables(
                ButtonM.drawable(c, leftImage), ButtonM.drawable(c, leftImageSelected)), null, null, null);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(rightImage == 0 ? null : ButtonM.drawables(
                ButtonM.drawable(c, rightImage), ButtonM.drawable(c, rightImageSelected)), null, null, null);
    }
}
