/*
 * Hosts the conversation list page, whose layout holds a fragment that owns the title bar and the
 * contacts and conversation panes. After creation, the activity hides the contacts panes, shows
 * the conversation panes and turns the shared title bar into this page's bar with a back button.
 * onResume and onPause report page start and end to Umeng analytics under the class's simple name.
 */
package com.telmelio.zanzuba.activity.club.im;

import android.os.Bundle;
import android.view.View;

import com.telmelio.controls.TitleBarM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/***
 * @Description 类描述：最近联系人（会话列表），由 rong://<包名>/conversationlist 打开。
 * 页面内容是 ClubViewPagerFragment：它在 onActivityCreated 里自己 setActivity，
 * 并在本页的视图树里找 tbm_club、vs_friend_list、vp_im、tsm_im。
 */
public class RecentContactsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating this layout creates the fragment; its views are adjusted later, in
        // onPostCreate.
        setContentView(R.layout.activity_recent_contacts);
    }

    /**
     * onStart 里 fragment 已建好页面。vs_friend_list 的布局与 ClubFragment 共用，默认显示通讯录、
     * 隐藏会话页，这里反过来；标题改成本页的并加上返回。
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // All four ids are looked up in the activity's whole view tree, so each must exist in the
        // inflated layout, or findViewById returns null and the call throws.
        findViewById(R.id.de_ui_friend_list).setVisibility(View.GONE);
        findViewById(R.id.de_ui_friend_message).setVisibility(View.GONE);
        findViewById(R.id.tsm_im).setVisibility(View.VISIBLE);
        findViewById(R.id.vp_im).setVisibility(View.VISIBLE);

        TitleBarM tbmTitle = (TitleBarM) findViewById(R.id.tbm_club);
        tbmTitle.setTitleText("最近联系人");
        tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("返回");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
        tbmTitle.setLeftBackImage(R.drawable.title_back);
        tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
        tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(RecentContactsActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(RecentContactsActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
