/*
 * Creates a new club group from a chosen head photo, a name and a school. The user picks and crops
 * a photo, which is compressed to a local file, and may pick a school. Pressing the right title
 * button checks the photo and name, then uploads the file asynchronously to OSS under a fresh
 * UUID. Upload success posts HANDLE_SUCCESS_UPLOAD_HEAD_PHOTO with that UUID, and the handler then
 * calls createGroup on a worker thread. A non-empty server reply sends message 1, which sets the
 * result, broadcasts a refresh and closes the screen. The group is created only after the upload
 * succeeds, so the server receives an image id whose object already exists.
 */
package com.telmelio.zanzuba.activity.club.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.telmelio.zanzuba.widget.ThreeLevelLinkageActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CreateGroupActivity extends BaseActivity {
	private TitleBarM tbmTitle;
	private EditText etGroupName;//群名称
	private EditText etSelectCollege;//选择学校
	private String provinceId = "";
	private String cityId = "";
	/**
	 * Stays empty until the school picker returns; while empty, createGroup falls back to the
	 * user's own college.
	 */
	private String collegeId = "";
	private String collegeName = "";
	private ImageView ivHeadPhoto;
	/**
	 * The school picker is also started with request code 1, so onActivityResult tells the two
	 * apart by resultCode.
	 */
	private static final int REQUEST_CODE_UPLOAD_HEAD_PHOTO = 1;// 上传头像
	
	private static final int HANDLE_SUCCESS_UPLOAD_HEAD_PHOTO = 100;//上传头像成功
	/**
	 * Local path of the compressed photo; while it is empty the create button refuses to proceed.
	 */
	private String headPhotoName = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://创建社团
				// Result code 1011 tells the caller a group was made, and the broadcast lets
				// listening screens reload their group lists.
				setResult(1011, null);
				sendBroadcast(new Intent("action_refurbish_group"));
				finish();
				break;
			case HANDLE_SUCCESS_UPLOAD_HEAD_PHOTO://上传头像成功
				// msg.obj is the UUID used as the uploaded object's name, passed on as the group's
				// image id.
				createGroup(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		initView();
		
	}
	
	/**
	 * The server call runs off the main thread. Exceptions are only printed, and an empty reply
	 * sends no message, so in both cases the screen stays open.
	 */
	private void createGroup(final String imageId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The school picked in ThreeLevelLinkageActivity, else the user's own.
					boolean picked = !TextUtils.isEmpty(collegeId);
					String result = GroupServerManager.CreateGroupServerManager().createGroup(CreateGroupActivity.this, etGroupName.getText().toString().trim(), picked ? collegeId : BaseCache.userInfo.getCollegeId(), picked ? collegeName : BaseCache.userInfo.getCollegeName(), imageId);
					if (!TextUtils.isEmpty(result)) {//创建成功
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 上传头像
	 */
	private void uploadHeadPhoto(){
		// ImagePicker is a shared instance, so these settings are applied on every call. They give
		// single selection, camera allowed, and a rectangular 400x400 crop saved at 400x400.
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());
		imagePicker.setShowCamera(true);
		imagePicker.setCrop(true);
		imagePicker.setSaveRectangle(true);
		imagePicker.setMultiMode(false);
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);
		imagePicker.setFocusWidth(400);
		imagePicker.setFocusHeight(400);
		imagePicker.setOutPutX(400);
		imagePicker.setOutPutY(400);
		imagePicker.setImageFilePath(Constant.IMAGE_USER_HEAD_PHOTO_BAK);
		
		Intent intentImage = new Intent(this,ImageGridActivity.class);
		startActivityForResult(intentImage, REQUEST_CODE_UPLOAD_HEAD_PHOTO);
	}
	
	/**
	 * 上传头像图片
	 */
	private void uploadImages(String fileName,final String imageId){
		// The object key is "groupHeadPhoto/" plus imageId, and fileName is the local compressed
		// file to send.
		PutObjectRequest put = new PutObjectRequest("zanzhuba", "groupHeadPhoto/" + imageId, fileName);
		// 异步上传
		DynamicManager.getOss(this).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The SDK calls back off the main thread, so success is routed through the handler
				// to reach the UI thread.
				handler.obtainMessage(HANDLE_SUCCESS_UPLOAD_HEAD_PHOTO, imageId).sendToTarget();
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				// Only service-side errors show a toast; client-side errors such as network
				// failures are just printed.
				if (serviceException != null) {
					// The toast is posted to the handler because it must be shown on the main
					// thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastM.showShort(CreateGroupActivity.this, "上传失败,请重试!");
						}
					});
				}
			}
		});
	} 
	
	private void initView() {
		//标题栏
		tbmTitle = (TitleBarM)findViewById(R.id.tbm_create_group);
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("社团");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightText("创建");
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setTitleText("创建社团");
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			@Override
			public void onClick(View v) {
				// Checks the photo first, then the name. Each accepted press uploads under a newly
				// generated UUID.
				if (TextUtils.isEmpty(headPhotoName)) {
					ToastM.showShort(CreateGroupActivity.this, "请选择一个头像");
				}else if (etGroupName.getText().toString().trim().equals("")) {
					ToastM.showShort(CreateGroupActivity.this, "请输入社团名称");
				}else {
					//上传图片
					uploadImages(headPhotoName, EncryptM.UUID2());
				}
			}
		});
		RelativeLayout rlHeadPhoto = (RelativeLayout)findViewById(R.id.rl_head_photo);
		ivHeadPhoto = (ImageView)findViewById(R.id.iv_head_photo);
		rlHeadPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadHeadPhoto();
			}
		});
		etGroupName = (EditText)findViewById(R.id.et_group_name);
		etSelectCollege = (EditText)findViewById(R.id.et_select_college);
		etSelectCollege.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateGroupActivity.this, ThreeLevelLinkageActivity.class);
				intent.putExtra("titleBarContent", "选择学校");
				// Request code 1 matches REQUEST_CODE_UPLOAD_HEAD_PHOTO; the school picker's reply
				// is recognised by resultCode 2003.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pickers are started with request code 1, so the branch is chosen by resultCode:
		// RESULT_CODE_ITEMS from the image picker, 2003 from the school picker.
		switch (resultCode) {
		case ImagePicker.RESULT_CODE_ITEMS://上传头像
			if (data != null) {
				if (requestCode == REQUEST_CODE_UPLOAD_HEAD_PHOTO) {
					ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
					// Only the first picked image is used, since multi mode is off. It is
					// compressed to the group head photo path, and the preview is loaded from the
					// compressed file.
					if (images.size() > 0) {
						headPhotoName = ImageUtil.compressImage(CreateGroupActivity.this, images.get(0).path, Constant.IMAGE_GROUP_HEAD_PHOTO);
						ivHeadPhoto.setImageBitmap(ImageM.getLocalBitmap(headPhotoName));
					}
				}
			}
			break;
		case 2003://选择学校
			provinceId = data.getStringExtra("provinceId");
			cityId = data.getStringExtra("cityId");
			collegeId = data.getStringExtra("collegeId");
			collegeName = data.getStringExtra("collegeName");
			
			// Shows the picked school's name; the ids are kept in fields for createGroup.
			etSelectCollege.setText(collegeName);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(CreateGroupActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(CreateGroupActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
