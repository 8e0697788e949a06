package com.telmelio.zanzuba.activity.club.common;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/***
 * @Description 类描述：图片消息的大图。extra "message" 是内容为 ImageMessage 的 Message；
 * 依次取原图、本地图、缩略图的地址，全屏显示，点击关闭。
 */
public class PhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo);

        ImageView ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Message message = getIntent().getParcelableExtra("message");
        if (message != null && message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Uri uri = imageMessage.getRemoteUri();
            if (uri == null) {
                uri = imageMessage.getLocalUri();
            }
            if (uri == null) {
                uri = imageMessage.getThumUri();
            }
            if (uri != null) {
                ImageLoader.getInstance().displayImage(uri.toString(), ivPhoto);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PhotoActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PhotoActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
