/*
 * Keeps a normal and a pressed text color for a TextView and rebuilds the color list through
 * ButtonM.colors on each setter.
 */
package com.telmelio.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/***
 * @Description 类描述：文字颜色有按下（选中）态的 TextView。文字由布局给出
 */
public class TextViewM extends TextView {

    private Integer textColor, textColorSelected;

    public TextViewM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColori(int color) {
        textColor = color;
        setTextColor(ButtonM.colors(textColor, textColorSelected));
    }

    public void setTextColorSeleted(int color) {
        textColorSelected = color;
        // With no normal color set yet, the color currently shown becomes the normal one.
        setTextColor(ButtonM.colors(textColor == null ? getCurrentTextColor() : textColor, textColorSelected));
    }
}
