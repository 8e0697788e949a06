/*
 * Centred text label whose getText converts the stored text to a plain String, dropping any spans
 * or editable buffer.
 */
package com.telmelio.zanzuba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 字母索引栏（SwitchGroup）中的一个字母，getText()返回普通String
 */
public class SwitchItemView extends TextView {

    public SwitchItemView(Context context) {
        this(context, null);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public CharSequence getText() {
        // toString flattens a Spannable or Editable, so callers can cast the result to String or
        // compare it with String.equals.
        return super.getText().toString();
    }
}
