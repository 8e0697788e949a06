/*
 * Collects a new user's head photo, nickname, sex and school, then submits them. Tapping a row
 * opens an image picker, a text-input screen or a school picker, and onActivityResult stores what
 * comes back in headPhotoName, tvUserName and collegeId; the radio group sets sexName. The title
 * bar's right button checks the required values and uploads the compressed photo to OSS under a
 * freshly generated id. The upload callback passes that id to the main-thread handler, which calls
 * addUserInfo. addUserInfo sends the profile on a worker thread, updates BaseCache.userInfo,
 * broadcasts page reloads and finishes the screen.
 */
package com.telmelio.zanzuba.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.ImageM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.cache.Constant;
import com.telmelio.zanzuba.manager.DynamicManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.telmelio.zanzuba.widget.SelectCollegeActivity;
import com.telmelio.zanzuba.widget.TextInputActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * <p>Activity名称：完善用户信息</p>
 *
 */
public class PerfectUserInfoActivity extends BaseActivity {
	/**
	 * Also used as the request code for the nickname input screen, so onActivityResult tells the
	 * two screens apart by result code rather than by request code.
	 */
	private static final int REQUEST_CODE_UPLOAD_HEAD_PHOTO = 1;//上传头像图片请求码
	
	private ImageView ivHeadPhoto = null;
	private TextView tvUserName = null; 
	private TextView tvCollege = null ;
	
	/**
	 * Local path of the compressed head photo. It stays empty until a picture is picked, and the
	 * submit check rejects an empty value.
	 */
	private String headPhotoName="";
	/**
	 * Starts as "男", so a user who never touches the radio group submits that value. Only
	 * selectSex changes it.
	 */
	private String sexName = "男";
	/**
	 * Filled only from the school picker's result. While it is empty, submission is blocked.
	 */
	private String collegeId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_user_info);
		initView();
	}

	/**
	 * 控件初始化
	 */
	private void initView(){
		
		TitleBarM tbmTitle = (TitleBarM) findViewById(R.id.tbm_perfect_user_info);
		tbmTitle.setTitleText("完善个人信息");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(false);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightText("完成");
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			
			@Override
			public void onClick(View v) {
				// The checks run in the order photo, nickname, school, so only the first missing
				// item is reported in a toast.
				if(TextUtils.isEmpty(headPhotoName)){
					ToastM.showShort(PerfectUserInfoActivity.this, "请选择一个头像");
				}else if(TextUtils.isEmpty(tvUserName.getText().toString().trim())){
					ToastM.showShort(PerfectUserInfoActivity.this, "请输入昵称");
				}else if(TextUtils.isEmpty(collegeId)){
					ToastM.showShort(PerfectUserInfoActivity.this, "请选择您所在的学校");
				}else{
					// Each tap calls EncryptM.UUID2() again. That id is used as the OSS object
					// name and is later sent to the server as the head-photo id.
					uploadImages(headPhotoName, EncryptM.UUID2());
				}
			}
		});
		
		RelativeLayout rlHeadPhoto = (RelativeLayout) findViewById(R.id.rl_head_photo);
		RelativeLayout rlUserName = (RelativeLayout) findViewById(R.id.rl_user_name);
		RadioGroup rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		RelativeLayout rlCollege = (RelativeLayout) findViewById(R.id.rl_college);
		ivHeadPhoto = (ImageView) findViewById(R.id.iv_head_photo);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvCollege = (TextView) findViewById(R.id.tv_college);
		
		rlHeadPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadHeadPhoto();
			}
		});
		
		rlUserName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputUserName();
			}
		});
		
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectSex(checkedId);
			}
		});
		
		rlCollege.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputCollege();
			}
		});
		
	}
	
	/**
	 * 上传头像
	 */
	private void uploadHeadPhoto(){
    	// ImagePicker is a shared instance, so every setting is applied again each time the picker
    	// opens. The result is single selection with a 400x400 rectangular crop frame, a 400x400
    	// pixel saved file, and output under Constant.IMAGE_USER_HEAD_PHOTO_BAK.
    	ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setMultiMode(false);                      //设置多选或单选
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(400);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(400);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(400);                          //保存文件的宽度。单位像素
        imagePicker.setOutPutY(400);                          //保存文件的高度。单位像素
        imagePicker.setImageFilePath(Constant.IMAGE_USER_HEAD_PHOTO_BAK);
    	Intent intentImage = new Intent(PerfectUserInfoActivity.this, ImageGridActivity.class);
    	startActivityForResult(intentImage, REQUEST_CODE_UPLOAD_HEAD_PHOTO);
	}
	
	/**
	 * 输入昵称
	 */
	private void inputUserName(){
		Intent intent = new Intent(PerfectUserInfoActivity.this, TextInputActivity.class);
		intent.putExtra("titleBarText", "昵称");
		intent.putExtra("inputTip", "请输入昵称");
		// The input screen starts empty. Result code 2001 sets the nickname from the returned
		// "inputContent" extra, and 2002 clears it.
		intent.putExtra("inputContent", "");
		startActivityForResult(intent, REQUEST_CODE_UPLOAD_HEAD_PHOTO);
	}
	
	/**
	 * 选择性别
	 * @param checkedId
	 */
	private void selectSex(int checkedId){
		// Any other checked id leaves sexName unchanged.
		switch (checkedId) {
		case R.id.rb_sex_man:
			sexName = "男";
			break;
		case R.id.rb_sex_women:
			sexName = "女";
			break;
		default:
			break;
		}
	}
	
	/**
	 * 输入所在学校
	 */
	private void inputCollege(){
		Intent intent = new Intent(PerfectUserInfoActivity.this, SelectCollegeActivity.class);
		// Request code 2 is matched together with result code 2004 in onActivityResult.
		startActivityForResult(intent, 2);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Branches on the result code first and then checks the request code, because the picker
		// and the nickname screen share request code 1.
		switch (resultCode) {
		case ImagePicker.RESULT_CODE_ITEMS:
			if(null!=data){
				if(requestCode==REQUEST_CODE_UPLOAD_HEAD_PHOTO){
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
					// Only the first picked image is used. It is compressed to
					// Constant.IMAGE_USER_HEAD_PHOTO, and the path that compressImage returns
					// becomes both headPhotoName and the preview bitmap.
					if(images.size()>0){
						headPhotoName = ImageUtil.compressImage(PerfectUserInfoActivity.this, images.get(0).path, Constant.IMAGE_USER_HEAD_PHOTO);
						ivHeadPhoto.setImageBitmap(ImageM.getLocalBitmap(headPhotoName));
					}
				}
			}
			break;
		case 2002:
			if(requestCode==REQUEST_CODE_UPLOAD_HEAD_PHOTO){
				tvUserName.setText("");
			}
			break;
		case 2001:
			if(requestCode==REQUEST_CODE_UPLOAD_HEAD_PHOTO){
				String inputContent = data.getStringExtra("inputContent");
				tvUserName.setText(inputContent);
			}
			break;
		case 2004:
			if(requestCode==2){
				// collegeId gates submission and is sent to the server. The name shown here is
				// read back from tvCollege when the cache is updated.
				collegeId = data.getStringExtra("collegeId");
				String collegeName = data.getStringExtra("collegeName");
				tvCollege.setText(collegeName);
			}
			break;
		default:
			break;
		}
		
	}

	/**----------------------将信息提交到服务器----------------------------*/
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread. Message what = 1
			// carries the uploaded object id from the OSS callback thread to addUserInfo.
			switch (msg.what) {
			case 1:
				addUserInfo(msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 上传服务器
	 * @param fileName 本地文件地址
	 * @param imageId 文件ID
	 */
	private void uploadImages(String fileName, final String imageId){
		// The object key is "userHeadPhoto/" followed by imageId, in bucket "zanzhuba", and the
		// body is read from the local file path.
		PutObjectRequest put = new PutObjectRequest("zanzhuba", "userHeadPhoto" + "/" + imageId, fileName);

		DynamicManager.getOss(PerfectUserInfoActivity.this).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
		    @Override
		    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		        // The OSS callback does not run on the main thread, so the id is handed to the
		        // handler with what = 1 instead of calling addUserInfo directly.
		        handler.obtainMessage(1, imageId).sendToTarget();
		    }

		    @Override
		    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
		        // 请求异常
		        if (clientExcepion != null) {
		            // 本地异常如网络异常等
		            clientExcepion.printStackTrace();
		        }
		        // The retry toast appears only when at least one exception is present, and it is
		        // posted to the main thread. Nothing is submitted, so the user must tap 完成 again,
		        // which starts a new upload.
		        if (clientExcepion != null || serviceException != null) {
		            handler.post(new Runnable() {
		                @Override
		                public void run() {
		                    ToastM.showShort(PerfectUserInfoActivity.this, "上传失败,请重试!");
		                }
		            });
		        }
		    }
		});
	}
	
	/**
	 * 将用户信息添加到服务器
	 * @param headFid
	 */
	private void addUserInfo(final String headFid){
		// Nothing is sent once the activity is finishing.
		if(!this.isFinishing()){
			loading.showDialog();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// If perfectUserInfo throws, the cache is not updated, no broadcast is sent
					// and the screen stays open. In every case, finally dismisses the loading
					// dialog.
					try {
						LoginServerManager.CreateLoginServerManeger().perfectUserInfo(PerfectUserInfoActivity.this, headFid, tvUserName.getText().toString(), sexName, collegeId);
						// The cached user info is updated only after perfectUserInfo returns,
						// using the same name, sex, photo id and school id that were submitted,
						// plus the displayed school name.
						BaseCache.userInfo.setName(tvUserName.getText().toString());
						BaseCache.userInfo.setSex(sexName);
						BaseCache.userInfo.setHeadFid(headFid);
						BaseCache.userInfo.setCollegeId(collegeId);
						BaseCache.userInfo.setCollegeName(tvCollege.getText().toString());
						// Two local broadcasts, one for the root page and one for the home page,
						// notify any registered receivers of the completed profile.
						LocalBroadcastManager.getInstance(PerfectUserInfoActivity.this).sendBroadcast(new Intent("action_reload_root_page"));
						LocalBroadcastManager.getInstance(PerfectUserInfoActivity.this).sendBroadcast(new Intent("action_reload_home_page"));
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						loading.dismiss();
					}
				}
			}).start();
		}
	}
	/**--------------------------------------------------------*/
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back does nothing and still returns true, so this screen cannot be left with the back
    	// key. Other keys go to the superclass, but their result is ignored and true is returned.
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//ignore
			break;
		default:
			super.onKeyDown(keyCode, event);
			break;
		}
        return true;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking keyed by the simple class name. It is paired with onPageEnd and
		// onPause in onPause.
		MobclickAgent.onPageStart(PerfectUserInfoActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PerfectUserInfoActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	
}
