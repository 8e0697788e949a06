/*
 * Builds state-aware backgrounds and text colors for a Button, where pressed and selected share
 * one look and every other state uses the normal one. The static helpers colors, drawables and
 * drawable are also used by RelativeLayoutM, TextViewM and TitleBarM. Each setter stores its value
 * and rebuilds the whole background or color list, so whichever of a background color or
 * background image call comes last wins.
 */
package com.telmelio.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.telmelio.tools.ConvertM;

/***
 * @Description 类描述：按钮。背景色或背景图、文字颜色各有按下（选中）态，可设圆角。
 * 文字由布局的 android:text 或 setText 给出
 */
public class ButtonM extends Button {

    /** 按下、选中、普通 */
    static final int[][] STATES = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}};

    private boolean fillet;
    private Integer backColor, backColorSelected, textColor, textColorSelected;
    private int backImage, backImageSelected;

    public ButtonM(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局没给背景时不用系统按钮底图
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /** 按下或选中时用 pressed（为 null 时同 normal），否则用 normal */
    static ColorStateList colors(int normal, Integer pressed) {
        // Example: normal gray with pressed null gives gray in all three states.
        int p = pressed == null ? normal : pressed;
        // Values line up with STATES; the empty state set matches any state, so normal sits last
        // where it is reached only when neither pressed nor selected matched.
        return new ColorStateList(STATES, new int[]{p, p, normal});
    }

    /** 按下或选中时用 pressed（为 null 时同 normal），否则用 normal */
    static StateListDrawable drawables(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        Drawable p = pressed == null ? normal : pressed;
        d.addState(STATES[0], p);
        d.addState(STATES[1], p);
        d.addState(STATES[2], normal);
        d.selectDrawable(2); // 先选普通态，作复合图片时才有正确的固有尺寸
        return d;
    }

    /** 资源 id 为 0 时返回 null */
    static Drawable drawable(Context context, int resId) {
        // Returning null lets drawables fall back to the normal image when no selected id was set.
        return resId == 0 ? null : context.getDrawable(resId);
    }

    /** 圆角 */
    public void setFillet(boolean fillet) {
        this.fillet = fillet;
        updateBackColor();
    }

    public void setBackColor(int color) {
        backColor = color;
        updateBackColor();
    }

    public void setBackColorSelected(int color) {
        backColorSelected = color;
        updateBackColor();
    }

    public void setBackGroundImage(int resId) {
        backImage = resId;
        updateBackImage();
    }

    public void setBackGroundImageSeleted(int resId) {
        backImageSelected = resId;
        updateBackImage();
    }

    public void setTextColori(int color) {
        textColor = color;
        setTextColor(colors(textColor, textColorSelected));
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        // When no normal color was set, the color the button currently shows, such as one from the
        // layout, becomes the normal one.
        setTextColor(colors(textColor == null ? getCurrentTextColor() : textColor, textColorSelected));
    }

    private void updateBackColor() {
        if (backColor == null) {
            // A selected color set before any normal color is stored and only takes effect once
            // setBackColor is called.
            return;
        }
        setBackground(drawables(shape(backColor),
                backColorSelected == null ? null : shape(backColorSelected)));
    }

    private void updateBackImage() {
        setBackground(drawables(drawable(getContext(), backImage), drawable(getContext(), backImageSelected)));
    }

    private Drawable shape(int color) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        // The radius is 5 dp with fillet on and square corners otherwise; setFillet rebuilds the
        // shapes, so it can be called before or after the colors.
        g.setCornerRadius(fillet ? ConvertM.dp2px(getContext(), 5) : 0);
        return g;
    }
}
