package com.telmelio.zanzuba.activity.club.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telmelio.controls.TitleBarM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragmentActivity;
import com.telmelio.zanzuba.activity.club.common.UserInfoSettingActivity;
import com.telmelio.zanzuba.activity.club.friend.NewFriendActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 聊天详情的activity
 */
public class ChatDetailActivity extends BaseFragmentActivity {
    private String targetId = null;
    private TitleBarM tbmTitle = null;
    private int unreadCount = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_detail);
        initView();
        initData();
    }

    private void initData() {
       targetId = getIntent().getData().getQueryParameter("targetId");
       String userName = getIntent().getData().getQueryParameter("title");
       if(targetId.equals("10000")){
           //新好友消息
           startActivity(new Intent(this, NewFriendActivity.class));
           finish();
       } else if(targetId.equals("10001")){
           //社团验证消息
           startActivity(new Intent(this, NewFriendActivity.class));
           finish();
       }
        if (!TextUtils.isEmpty(userName)){
            tbmTitle.setTitleText(userName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.zanzhuba.receivemessage");
        registerReceiver(mReceiver, filter);
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        MobclickAgent.onPause(this);
    }

    //接收广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("action.zanzhuba.receivemessage".equals(action)) {
                    String userId = intent.getStringExtra("param.zanzhuba.userid");
                    if(!targetId.equals(userId)){
                        unreadCount = unreadCount+1;
                        tbmTitle.setLeftText("返回("+unreadCount+")");
                    }
                }
            }
        }
    };

    private void initView() {
        tbmTitle = (TitleBarM) findViewById(R.id.tbm_chat_detail);

        //背景颜色
        tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));

        //左侧设置
        tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("返回");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
        tbmTitle.setLeftBackImage(R.drawable.title_back);
        tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);

        //右侧布局
        tbmTitle.setRightVisible(true);
        tbmTitle.setRightBackImage(R.drawable.icon_user_title);
        tbmTitle.setRightBackImageSeleted(R.drawable.icon_user_title_selected);
        tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
            @Override
            public void onClick(View v) {
                //设置
                Intent intent = new Intent(ChatDetailActivity.this, UserInfoSettingActivity.class);
                intent.setData(getIntent().getData());
                startActivity(intent);
            }
        });
        tbmTitle.setTitleVisible(true);
        tbmTitle.setTitleTextSize(20f);
        tbmTitle.setTitlePosition(1);
        tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
