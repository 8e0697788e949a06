/*
 * Shows one image read from a file path passed in the launching Intent, under a title bar whose
 * default title can be replaced by another extra. initView must run before initData, because
 * initData writes into the title bar and image view that initView looks up. The left title button
 * just closes the screen. The right title button closes it with result code 1, so the launching
 * activity can tell that exit apart from a plain back exit.
 */
package com.telmelio.zanzuba.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.ImageM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ImagePreviewDeleteActivity extends BaseActivity{
	private TitleBarM tbmTitle;
	private ImageView ivPreview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview_delete);
		// Must run before initData, which dereferences tbmTitle and ivPreview and would otherwise
		// hit null fields.
		initView();
		
		initData();
	}
	
	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			String titleName = intent.getStringExtra("titleName");
			// A missing or empty titleName keeps the default title already set in initView.
			if(!TextUtils.isEmpty(titleName)){
				tbmTitle.setTitleText(titleName);
			}
			
			String imagePath = intent.getStringExtra("imagePath");
			if(!TextUtils.isEmpty(imagePath)){
				// The bitmap comes from ImageM.getSmallBitmap rather than being decoded here; a
				// missing or empty path leaves the view without an image.
				ivPreview.setImageBitmap(ImageM.getSmallBitmap(imagePath));
			}
		}
	}
	
	private void initView(){
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_image_preview);
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("返回");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleText("预览");
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightText("删除");
		
		//添加控件事件监听者
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			
			@Override
			public void onClick(View v) {
				// Result code 1 with no data Intent; finishing through the left button or system
				// back leaves the activity's default result instead.
				setResult(1, null);
				finish();
			}
		});
		
		ivPreview = (ImageView) findViewById(R.id.iv_preview);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause; both use the simple class name as the page name, so
		// the two must stay identical.
		MobclickAgent.onPageStart(ImagePreviewDeleteActivity.class.getSimpleName());
		MobclickAgent.onResume(ImagePreviewDeleteActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ImagePreviewDeleteActivity.class.getSimpleName());
		MobclickAgent.onPause(ImagePreviewDeleteActivity.this);
	}
}
