/*
 * Runs the screen where a user writes a post, attaches up to nine images, uploads them to object
 * storage and publishes the post. The list imagesPath drives the image grid: real image paths come
 * first, and while fewer than nine are attached a placeholder entry ends the list and opens the
 * camera-or-gallery popup when tapped. Publishing uploads the images one at a time; each success
 * starts the next, and the last success calls the server on a background thread. The returned post
 * id is broadcast locally with a local copy of the post, and the screen closes.
 */
package com.telmelio.zanzuba.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telmelio.controls.TextViewM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.BeanStringBooleanM;
import com.telmelio.tools.ConvertM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.FileM;
import com.telmelio.tools.MachineM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.adapter.AddDynamicImagesAdapter;
import com.telmelio.zanzuba.bean.dynamic.Dynamic;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.cache.Constant;
import com.telmelio.zanzuba.manager.DynamicManager;
import com.telmelio.zanzuba.model.DynamicServerManager;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.activity.PictureSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发动态界面
 */

public class AddDynamicActivity extends BaseActivity {

    private static final String TAG = AddDynamicActivity.class.getSimpleName();

    /**
     * Key prefix that marks the placeholder entry; the rest of its key is the drawable resource
     * id, so it is never a file path.
     */
    private static final String ADD_FLAG = "drawable:";
    /**
     * Message code whose object is the index of the image now uploading.
     */
    private static final int HANDLE_UPDATE_PROGRESS = 100;
    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int REQUEST_CODE_SELECT_IMAGES = 2;
    private static final int REQUEST_CODE_DELETE_IMAGE = 3;

    private PopupWindow mPopWindow;

    private TitleBarM tbmTitle;
    private EditText etAddDynamic;
    private GridView gvAddDynamic;

    private AddDynamicImagesAdapter imagesAdapter;

    /**
     * Each entry pairs a file path (or the placeholder key) with a flag that is true once that
     * image has been uploaded in the current attempt.
     */
    private List<BeanStringBooleanM> imagesPath = new ArrayList<BeanStringBooleanM>();

    /**
     * Path the camera is told to write to; it stays set between launching the camera and handling
     * its result.
     */
    private String photoImagePath = "";
    /**
     * Grid position sent to the preview screen for possible deletion; -1 means none is pending.
     */
    private int deleteFlag = -1;

    /**
     * Comma-joined upload ids, each followed by a comma, in the order the uploads were started,
     * for example "a,b,c,".
     */
    private String imagesIds = "";
    private int uploadSuccessCount = 0;
    private int dynamicType = 0;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic);
        initData();
        initView();
    }

    private void initData() {
        // The placeholder is always added last, so real images can be inserted before it.
        imagesPath.add(new BeanStringBooleanM(ADD_FLAG + R.drawable.icon_add_image, false));
        Intent intent = getIntent();
        if (intent != null) {
            List<BeanStringBooleanM> beanStringBooleanMs = (List<BeanStringBooleanM>) intent.getSerializableExtra("imagesPath");
            if (beanStringBooleanMs != null && beanStringBooleanMs.size() > 0) {
                try {
                    // More than eight incoming images fill the grid, so the placeholder is dropped
                    // and every item is appended; otherwise each item goes just before the
                    // placeholder, keeping incoming order.
                    if (beanStringBooleanMs.size() > 8) {
                        imagesPath.remove(imagesPath.size() - 1);
                    }
                    for (BeanStringBooleanM item : beanStringBooleanMs) {
                        if (beanStringBooleanMs.size() > 8) {
                            imagesPath.add(item);
                        } else {
                            imagesPath.add(imagesPath.size() - 1, item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dynamicType = intent.getIntExtra("dynamicType", 0);//0 发表给学生的动态  1表示发表给群组的动态
            groupId = intent.getStringExtra("groupId");
        }

    }

    private void initView() {
        tbmTitle = (TitleBarM) findViewById(R.id.tbm_add_dynamic);
        tbmTitle.setTitleText("发布动态");
        tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
        tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("取消");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
        tbmTitle.setLeftBackImage(R.drawable.title_back);
        tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
        tbmTitle.setTitleVisible(true);
        tbmTitle.setTitleTextSize(20.0f);
        tbmTitle.setTitlePosition(1);
        tbmTitle.setRightVisible(true);
        tbmTitle.setRightText("发布");
        tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
            @Override
            public void onClick(View v) {
                uploadImages();
            }
        });

        etAddDynamic = (EditText) findViewById(R.id.et_add_dynamic);
        gvAddDynamic = (GridView) findViewById(R.id.gv_add_dynamic);
        imagesAdapter = new AddDynamicImagesAdapter(AddDynamicActivity.this, R.layout.item_preview_image, imagesPath);
        gvAddDynamic.setAdapter(imagesAdapter);
        changeGridViewHeight();
        gvAddDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the placeholder hides the keyboard so the popup is not covered by it.
                if (imagesPath.get(position).getKey().startsWith(ADD_FLAG)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    showWindow(view);
                } else {
                    // The title counts only real images: with three images plus the placeholder,
                    // tapping position 1 gives "2/3".
                    String titleName = position + 1 + "/";
                    if (imagesPath.get(imagesPath.size() - 1).getKey().startsWith(ADD_FLAG)) {
                        titleName += (imagesPath.size() - 1);
                    } else {
                        titleName += imagesPath.size();
                    }
                    Intent intent = new Intent(AddDynamicActivity.this, ImagePreviewDeleteActivity.class);
                    intent.putExtra("titleName", titleName);
                    intent.putExtra("imagePath", imagesPath.get(position).getKey());
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMAGE);
                    // Recorded after the launch; onActivityResult reads it when the preview
                    // returns.
                    deleteFlag = position;
                }
            }
        });

    }

    /**
     * 发表动态
     */
    public void publishDynamic() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String dynamic = "";
                try {
                    // The device name is the first two whitespace-separated words of the device
                    // info, or the single word if there is only one.
                    String deviceName = "";
                    String[] deviceByte = MachineM.getDeviceInfo().replaceAll("\\s+", " ").split(" ");
                    if (deviceByte.length >= 2) {
                        deviceName = deviceByte[0] + " " + deviceByte[1];
                    } else if (deviceByte.length == 1) {
                        deviceName = deviceByte[0];
                    }
                    // Group posts also send groupId; type 0 uses the student call and ignores it.
                    if(dynamicType == 0){
                        dynamic = DynamicServerManager.CreateDynamicServerManager().addDynamicStudent(AddDynamicActivity.this, etAddDynamic.getText().toString(), imagesIds, deviceName);
                    } else {
                        dynamic = DynamicServerManager.CreateDynamicServerManager().addDynamicGroupImages(AddDynamicActivity.this, etAddDynamic.getText().toString(), imagesIds, deviceName, groupId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loading.dismiss();
                    // An empty id means the post was not stored (the server refused it or could not
                    // be reached, which the manager reports, or the call threw), so nothing is
                    // broadcast and the screen stays for a retry.
                    if (!TextUtils.isEmpty(dynamic)) {
                        notifyDynamicListUpdate(dynamic);
                    }
                }
            }
        })).start();
    }

    /**
     * Runs from the background thread in publishDynamic's finally block. It builds a local copy of
     * the new post from the entered text, the current user in BaseCache, the device name and the
     * uploaded image ids. It then sends it by local broadcast with dynamicType so a listening list
     * can show it without reloading, and closes the screen.
     */
    private void notifyDynamicListUpdate(String dynamicId) {
        Dynamic dynamic = new Dynamic();
        dynamic.setContent(etAddDynamic.getText().toString());
        dynamic.setShowTime("刚刚");
        dynamic.setDynamicId(dynamicId);
        String deviceName = "";
        String[] deviceByte = MachineM.getDeviceInfo().replaceAll("\\s+", " ").split(" ");
        if (deviceByte.length >= 2) {
            deviceName = deviceByte[0] + " " + deviceByte[1];
        } else if (deviceByte.length == 1) {
            deviceName = deviceByte[0];
        }
        dynamic.setEquipment_name(deviceName);//设备名称
        dynamic.setHeadimgFid(BaseCache.userInfo.getHeadFid());
        dynamic.setImgFids(imagesIds);
        dynamic.setUserId(BaseCache.USER_ID);
        dynamic.setUserName(BaseCache.userInfo.getName());
        Intent intent = new Intent("action_add_dynamic_complete");
        Bundle bundle = new Bundle();
        bundle.putSerializable("addDynamic", dynamic);
        intent.putExtras(bundle);
        intent.putExtra("dynamicType", dynamicType);
        LocalBroadcastManager.getInstance(AddDynamicActivity.this).sendBroadcast(intent);
        finish();
    }

    /**
     * Starts publishing from the right title button. Nothing happens when the text is blank and
     * only the placeholder is present. Posts without images are published straight away; otherwise
     * index 0 is uploaded first, which is always a real image because the placeholder only ever
     * sits last.
     */
    public void uploadImages() {
        if (etAddDynamic.getText().toString().trim().equals("") && imagesPath.size() <= 1) {
            return;
        }
        loading.showDialog();
        loading.setCanceledOnTouchOutside(false);
        // Reset on every attempt so ids, counts and uploaded flags from an earlier attempt are not
        // reused: every image is uploaded again under a new id.
        imagesIds = "";
        uploadSuccessCount = 0;
        for (BeanStringBooleanM item : imagesPath) {
            item.setValue(false);
        }
        if (imagesPath.size() <= 1) {
            publishDynamic();
        } else {
            uploadImages(imagesPath.get(0).getKey(), 0);
            loading.setText("正在上传第1张...");
        }

    }


    /**
     * Uploads one file under a fresh random id into the "dynamic/" folder of the storage bucket,
     * adding the id to imagesIds before the upload completes. Uploads run one after another: each
     * success callback starts the next. With three images, index 0 succeeds (count 1 of 3) and
     * index 1 starts, then index 2 starts, and after its success the count reaches 3 and the post
     * is published; the search loop then finds nothing left to upload.
     */
    private void uploadImages(String fileName, final int position) {
        final String imageId = EncryptM.UUID2();
        imagesIds += (imageId + ",");
        PutObjectRequest put = new PutObjectRequest("zanzhuba", "dynamic/" + imageId, fileName);
        //获取oss
        DynamicManager.getOss(AddDynamicActivity.this).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e(TAG, "UploadSuccess");
                uploadSuccessCount++;
                imagesPath.get(position).setValue(true);
                // The target is the number of real images: the list size minus one when the last
                // entry is the placeholder, otherwise the full size.
                if (uploadSuccessCount == (imagesPath.get(imagesPath.size() - 1).getKey().startsWith(ADD_FLAG) ? (imagesPath.size() - 1) : imagesPath.size())) {
                    Log.d(TAG, "upload images complete");
                    publishDynamic();
                }
                // The next upload is the first real image not yet flagged as uploaded, and its
                // index is sent to the handler so the dialog text updates on the main thread.
                for (int i = 0; i < imagesPath.size(); i++) {
                    if (!imagesPath.get(i).getKey().startsWith(ADD_FLAG) && !imagesPath.get(i).isValue()) {
                        uploadImages(imagesPath.get(i).getKey(), i);
                        handler.obtainMessage(HANDLE_UPDATE_PROGRESS, i).sendToTarget();
                        break;
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, "UploadFailed");
                }
                // A failure closes the loading dialog and shows a toast on the main thread; no
                // further upload is started from here.
                loading.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastM.showShort(AddDynamicActivity.this, "上传失败,请重试");
                    }
                });
            }
        });
    }

    /**
     * Sizes the grid to fit every row, because it sits inside a layout that would not otherwise
     * grow with it. Rows hold four cells and the placeholder counts as a cell. Each row is a
     * quarter of the screen width minus 20dp, plus 8dp. On a 1080px screen at density 3 with five
     * entries, the loop runs twice, for rows of 255 + 24 = 279px, so the grid is 558px high.
     */
    private void changeGridViewHeight() {
        int totalHeight = 0;
        for (int i = 0; i < imagesPath.size(); i += 4) { // 每行4张图片
            int imageWidth = MachineM.getWidth(AddDynamicActivity.this) - ConvertM.dp2px(AddDynamicActivity.this, 20);
            int eachWidth = imageWidth / 4;
            totalHeight += eachWidth + ConvertM.dp2px(AddDynamicActivity.this, 8);
        }
        ViewGroup.LayoutParams params = gvAddDynamic.getLayoutParams();
        params.height = totalHeight;
        gvAddDynamic.setLayoutParams(params);
        imagesAdapter.notifyDataSetChanged();
    }

    /**
     * Each request code grows or shrinks imagesPath while keeping at most nine images and the
     * placeholder last when there is room. Each branch also refreshes the grid height. Any
     * exception is printed and the list keeps whatever changes were made before it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_CODE_PHOTO) {
                // The result code is not checked; the existence of the file the camera was told to
                // write is what decides whether a photo was taken.
                if (FileM.IsExists(photoImagePath)) {
                    photoImagePath = ImageUtil.compressImage(AddDynamicActivity.this, photoImagePath, Constant.IMAGE_DYNAMIC_PATH);
                    // More than eight entries here means eight images plus the placeholder, so the
                    // new photo replaces the placeholder and fills the ninth slot.
                    if (imagesPath.size() > 8) {
                        imagesPath.remove(imagesPath.size() - 1);
                        imagesPath.add(new BeanStringBooleanM(photoImagePath, false));
                    } else {
                        imagesPath.add(imagesPath.size() - 1, new BeanStringBooleanM(photoImagePath, false));
                    }
                    photoImagePath = "";
                    changeGridViewHeight();
                }
            } else if (requestCode == REQUEST_CODE_SELECT_IMAGES) {
                if (resultCode == RESULT_OK) {
                    ArrayList<Uri> returnImages = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                    for (Object imageItem : returnImages) {
                        String compressedImagePath = ImageUtil.compressImage(AddDynamicActivity.this, imageItem.toString().replace("file://", ""), Constant.IMAGE_DYNAMIC_PATH);
                        // Nine entries means eight images plus the placeholder. The current image
                        // replaces the placeholder and the loop stops, so any further selections
                        // are dropped.
                        if (imagesPath.size() == 9) {
                            imagesPath.remove(imagesPath.size() - 1);
                            imagesPath.add(new BeanStringBooleanM(compressedImagePath, false));
                            changeGridViewHeight();
                            break;
                        }
                        imagesPath.add(imagesPath.size() - 1, new BeanStringBooleanM(compressedImagePath, false));
                        changeGridViewHeight();
                    }
                }
            } else if (requestCode == REQUEST_CODE_DELETE_IMAGE) {
                // The preview screen returns 1 when the user chose to delete the image at
                // deleteFlag.
                if (resultCode == 1 && deleteFlag != -1) {
                    imagesPath.remove(deleteFlag);
                    // If the grid was full with nine images and no placeholder, a deletion leaves
                    // eight and frees a slot, so the placeholder is put back at the end.
                    if (imagesPath.size() == 8 && !imagesPath.get(imagesPath.size() - 1).getKey().startsWith(ADD_FLAG)) {
                        imagesPath.add(new BeanStringBooleanM(ADD_FLAG + R.drawable.icon_add_image, false));
                    }
                    changeGridViewHeight();
                    deleteFlag = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示popupwindow窗口
     *
     * @param v
     */
    private void showWindow(View v) {
        // The popup and its three buttons are built once and reused on later taps.
        if (mPopWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popupwindow_add_images, null);
            TextViewM tvPhoto = (TextViewM) view.findViewById(R.id.tvm_photo);
            tvPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File destDir = new File(Constant.IMAGE_DYNAMIC_PATH_BAK);
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        // A new random file name for each photo, so an earlier capture is never
                        // overwritten; onActivityResult compresses it into the main image folder.
                        photoImagePath = Constant.IMAGE_DYNAMIC_PATH_BAK + EncryptM.UUID2() + ".jpg";
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoImagePath)));
                        startActivityForResult(intent, REQUEST_CODE_PHOTO);
                        mPopWindow.dismiss();
                    } catch (Exception e) {
                        ToastM.showShort(AddDynamicActivity.this, "启动相机失败");
                    }
                }
            });
            TextViewM tvSelectImages = (TextViewM) view.findViewById(R.id.tvm_select_images);
            tvSelectImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AddDynamicActivity.this, PictureSelectorActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGES);
                    mPopWindow.dismiss();
                }
            });
            TextViewM tvCancel = (TextViewM) view.findViewById(R.id.tvm_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                }
            });
            mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A background drawable plus outside-touchable lets a touch outside the popup close it;
        // focusable lets it take key events such as back.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Created with the activity on the main thread, so messages sent from the upload callbacks are
     * handled there and can change the dialog text. The index in the message is zero-based, so
     * index 2 shows as image 3.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_UPDATE_PROGRESS:
                    loading.setText("正在上传第" + (Integer.parseInt(msg.obj.toString()) + 1) + "张...");
                    break;
            }
        }
    };

    /**
     * Page tracking in the analytics SDK is started here and ended in onPause, so every resume is
     * paired with one pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AddDynamicActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AddDynamicActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
