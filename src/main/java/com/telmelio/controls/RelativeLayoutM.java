/*
 * Gives a RelativeLayout a plain color background with a separate pressed and selected color,
 * built by ButtonM.drawables from two ColorDrawables.
 */
package com.telmelio.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/***
 * @Description 类描述：背景色有按下（选中）态的 RelativeLayout
 */
public class RelativeLayoutM extends RelativeLayout {

    private Integer backColor, backColorSelected;

    public RelativeLayoutM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackColor(int color) {
        backColor = color;
        update();
    }

    public void setBackColorSeleted(int color) {
        backColorSelected = color;
        update();
    }

    private void update() {
        // Nothing is set until a normal color exists; a selected color given alone is kept and
        // applied by the next setBackColor.
        if (backColor != null) {
            setBackground(ButtonM.drawables(new ColorDrawable(backColor),
                    backColorSelected == null ? null : new ColorDrawable(backColorSelected)));
        }
    }
}
