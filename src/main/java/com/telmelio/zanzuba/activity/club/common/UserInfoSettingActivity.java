package com.telmelio.zanzuba.activity.club.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelio.controls.MessageItemM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.club.friend.ContactInfoDetailActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/***
 * @Description 类描述：聊天设置。由聊天详情右上角打开，data 是会话的
 * rong://<包名>/conversation/<类型>?targetId=..&title=..；显示对方（社团、讨论组）的头像和名称，
 * 单聊可查看对方资料，社团会话可查看社团主页。
 */
public class UserInfoSettingActivity extends BaseActivity {
    private TitleBarM tbmTitle = null;
    private ImageView ivHeadPhoto;
    private TextView tvUserName;
    private MessageItemM mimViewInfo;
    private String targetId = "";
    private String title = "";
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_setting);
        initData();
        initView();
        new Thread(rnGetInfo).start();
    }

    private void initData() {
        Uri data = getIntent().getData();
        if (data != null) {
            // 类型在路径最后一段，如 private、group、discussion（通知里为大写 PRIVATE）
            type = data.getLastPathSegment() == null ? "" : data.getLastPathSegment().toLowerCase();
            targetId = data.getQueryParameter("targetId") == null ? "" : data.getQueryParameter("targetId");
            title = data.getQueryParameter("title") == null ? "" : data.getQueryParameter("title");
        }
    }

    /**
     * 名称和头像由融云的用户/群组信息提供者给出（可能访问网络，所以在线程里取）。
     */
    private Runnable rnGetInfo = new Runnable() {
        @Override
        public void run() {
            RongContext rongContext = RongContext.getInstance();
            if (rongContext == null || TextUtils.isEmpty(targetId)) {
                return;
            }
            String name = null;
            Uri portrait = null;
            if ("private".equals(type)) {
                UserInfo userInfo = rongContext.getUserInfoFromCache(targetId);
                if (userInfo != null) {
                    name = userInfo.getName();
                    portrait = userInfo.getPortraitUri();
                }
            } else if ("group".equals(type)) {
                Group group = rongContext.getGroupInfoFromCache(targetId);
                if (group != null) {
                    name = group.getName();
                    portrait = group.getPortraitUri();
                }
            }
            handler.obtainMessage(HANDLE_SUCCESS, new Object[]{name, portrait}).sendToTarget();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_SUCCESS) {
                Object[] info = (Object[]) msg.obj;
                if (!TextUtils.isEmpty((String) info[0])) {
                    tvUserName.setText((String) info[0]);
                }
                Uri portrait = (Uri) info[1];
                if (portrait != null && !Uri.EMPTY.equals(portrait)) {
                    ImageLoader.getInstance().displayImage(portrait.toString(), ivHeadPhoto);
                }
            }
        }
    };

    private void initView() {
        tbmTitle = (TitleBarM) findViewById(R.id.tbm_user_info_setting);
        tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
        tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("返回");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
        tbmTitle.setLeftBackImage(R.drawable.title_back);
        tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
        tbmTitle.setTitleVisible(true);
        tbmTitle.setTitleText("聊天设置");
        tbmTitle.setTitleTextSize(20f);
        tbmTitle.setTitlePosition(1);
        tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivHeadPhoto = (ImageView) findViewById(R.id.iv_head_photo);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserName.setText(title);

        mimViewInfo = (MessageItemM) findViewById(R.id.mim_view_info);
        mimViewInfo.setVisibleExpand(true);
        mimViewInfo.setImageResourceExpand(R.drawable.icon_message_expand);
        if ("private".equals(type)) {
            mimViewInfo.setTextTitle("查看资料");
        } else if ("group".equals(type)) {
            mimViewInfo.setTextTitle("社团主页");
        } else {
            // 讨论组等没有资料页
            mimViewInfo.setVisibility(View.GONE);
        }
        mimViewInfo.setOnClickListener(new MessageItemM.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if ("group".equals(type)) {
                    intent = new Intent(UserInfoSettingActivity.this, GroupInfoActivity.class);
                    intent.putExtra("groupId", targetId);
                    intent.putExtra("groupName", tvUserName.getText().toString());
                } else {
                    intent = new Intent(UserInfoSettingActivity.this, ContactInfoDetailActivity.class);
                    intent.putExtra("userId", targetId);
                    intent.putExtra("DETAIL_TYPE", 1);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UserInfoSettingActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UserInfoSettingActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
