/*
 * Builds a single-line text input from code: an icon, an EditText taking the remaining width, and
 * a delete icon. One TextWatcher shows the delete icon only while there is text and forwards each
 * change to the optional listener. Clearing through the delete icon therefore also reaches the
 * listener, with empty text.
 */
package com.telmelio.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmelio.tools.ConvertM;

/***
 * @Description 类描述：输入框。左侧图标、中间输入、右侧删除图标（有内容时显示，点击清空）
 */
public class LoginInfoM extends LinearLayout {

    public interface TextChangedListener {
        void afterTextChanged(Editable s);
    }

    private final ImageView ivIcon, ivDel;
    private final EditText etText;
    private TextChangedListener listener;

    public LoginInfoM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ConvertM.dp2px(context, 8);
        ivIcon = new ImageView(context);
        ivIcon.setPadding(pad, pad, pad, pad);
        addView(ivIcon);
        etText = new EditText(context);
        // A null background drops the default EditText underline, so only the row's own background
        // shows.
        etText.setBackground(null);
        etText.setSingleLine();
        // Width 0 with weight 1 lets the input take whatever space the two icons leave.
        addView(etText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ivDel = new ImageView(context);
        ivDel.setPadding(pad, pad, pad, pad);
        // Hidden at first, since the field starts empty.
        ivDel.setVisibility(GONE);
        // Setting empty text fires the watcher below, which hides this icon again.
        ivDel.setOnClickListener(v -> etText.setText(""));
        addView(ivDel);
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivDel.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                // The listener is optional and may be set at any time; changes made before it is
                // set are not replayed.
                if (listener != null) {
                    listener.afterTextChanged(s);
                }
            }
        });
    }

    public void setIconDrawable(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setDelIconDrawable(int resId) {
        ivDel.setImageResource(resId);
    }

    public void setHint(String hint) {
        etText.setHint(hint);
    }

    /** 输入类型，同 EditText.setInputType（3 手机号，129 密码） */
    public void setInputType(int type) {
        etText.setInputType(type);
    }

    /** 最多可输入的字数 */
    public void setInputLength(int length) {
        // Replaces any filters already on the field with this single length limit.
        etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setTextColor(int color) {
        etText.setTextColor(color);
    }

    /** 字号，单位 sp */
    public void setTextSize(float size) {
        etText.setTextSize(size);
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return etText.getText().toString();
    }
}
