/*
 * Shows one text field for editing a value passed in by the caller, and returns the edited text.
 * The caller supplies the title, an optional tip and the initial content as Intent extras. The
 * right button finishes with result code 2001 and the text under INPUT_CONTENT; the left button
 * finishes with 2002 and no data.
 */
package com.telmelio.zanzuba.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelio.controls.TitleBarM;
import com.telmelio.zanzuba.R;

/**
 * 文字输入界面
 *
 */
public class TextInputActivity extends Activity {

    public static final String TITLE_BAR_TEXT = "titleBarText"; // 设置标题栏内容

    public static final String INPUT_TIP = "inputTip";

    /**
     * INPUT_CONTENT names both the incoming initial text and the outgoing result extra.
     */
    public static final String INPUT_CONTENT = "inputContent";

    private TitleBarM tbmTitle;

    private TextView tvTitle;

    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        // initView must run before initData, because initData writes into the views that initView
        // looks up; in the other order those fields would still be null.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String titleBarText = intent.getStringExtra(TITLE_BAR_TEXT);
            String inputTip = intent.getStringExtra(INPUT_TIP);
            String inputContent = intent.getStringExtra(INPUT_CONTENT);
            tbmTitle.setTitleText(titleBarText);
            // An absent or empty tip hides the tip view rather than showing blank text.
            if (TextUtils.isEmpty(inputTip)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(inputTip);
            }
            etInput.setText(inputContent);
        }
    }

    private void initView() {
        tbmTitle = (TitleBarM) findViewById(R.id.tbm_text_input);
        tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
        tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("取消");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
        tbmTitle.setRightVisible(true);
        tbmTitle.setRightText("确定");
        tbmTitle.setTitleVisible(true);
        tbmTitle.setTitlePosition(1);
        tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
            @Override
            public void onClick(View v) {
                setResult(2002, null);
                finish();
            }
        });
        tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is returned as typed, without trimming, and may be empty.
                intent.putExtra(INPUT_CONTENT, etInput.getText().toString());
                setResult(2001, intent);
                finish();
            }
        });
        tvTitle = (TextView)findViewById(R.id.tv_title);
        etInput = (EditText)findViewById(R.id.et_input);
    }
}
