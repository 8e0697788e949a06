/*
 * Lets the user pick friends from the local store and start a discussion chat with them. initData
 * reads and sorts the friends, then copies them into mFriendList, the same list object that the
 * adapter built in initView displays. A row tap flips that Friend's selected flag and updates the
 * count on the right title button. The right title button collects the flagged friends, asks
 * RongIM to open a discussion chat and closes the page. On destroy the adapter drops its list.
 */
package com.telmelio.zanzuba.activity.club.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.adapter.ContactsAdapter;
import com.telmelio.zanzuba.adapter.ContactsMultiChoiceAdapter;
import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.sqlite.FriendImpl;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/***
 * @Description 类描述：创建讨论组。列出本地的赞友（按索引字母排序），点击勾选，
 * 右上角"确定"用勾选的赞友创建讨论组并进入讨论组聊天。
 */
public class FriendListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TitleBarM tbmTitle = null;
    private ListView lvFriend;
    private ContactsMultiChoiceAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so it is refilled in place with clear then addAll;
     * replacing the object would leave the adapter showing the old list.
     */
    private List<Friend> mFriendList = new ArrayList<Friend>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        // initView must run before initData, because initData calls mAdapter.notifyDataSetChanged
        // and the adapter would otherwise still be null.
        initView();
        initData();
    }

    private void initData() {
        List<Friend> friends = new FriendImpl(this).getFriendList(BaseCache.USER_ID, 0);
        // Orders by index key, then by nickname pinyin within a key. '#' is swapped for '[', which
        // comes right after 'Z' in character order, so 'A' against '#' gives 65 - 91 = -26 and 'A'
        // sorts first.
        Collections.sort(friends, new Comparator<Friend>() {
            @Override
            public int compare(Friend a, Friend b) {
                // '#' 排在字母之后
                char ka = a.getSearchKey() == '#' ? '[' : a.getSearchKey();
                char kb = b.getSearchKey() == '#' ? '[' : b.getSearchKey();
                if (ka != kb) {
                    return ka - kb;
                }
                return a.getNicknamePinyin().compareTo(b.getNicknamePinyin());
            }
        });
        mFriendList.clear();
        mFriendList.addAll(friends);
        // notifyDataSetChanged also rebuilds the adapter's section tables, so it is needed after
        // every change to mFriendList.
        mAdapter.notifyDataSetChanged();
        // The empty-state text is shown only when no friends were loaded.
        findViewById(R.id.tv_friend_list_none).setVisibility(mFriendList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        tbmTitle = (TitleBarM) findViewById(R.id.tbm_friend_list);
        tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
        tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("返回");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
        tbmTitle.setLeftBackImage(R.drawable.title_back);
        tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
        tbmTitle.setRightVisible(true);
        tbmTitle.setRightText("确定");
        tbmTitle.setTitleVisible(true);
        tbmTitle.setTitleText("创建讨论组");
        tbmTitle.setTitleTextSize(20f);
        tbmTitle.setTitlePosition(1);
        tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
            @Override
            public void onClick(View v) {
                createDiscussion();
            }
        });

        lvFriend = (ListView) findViewById(R.id.lv_friend_list);
        mAdapter = new ContactsMultiChoiceAdapter(this, mFriendList);
        lvFriend.setAdapter(mAdapter);
        lvFriend.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the ContactsAdapter.ViewHolder that getView sets, and its friend is this
        // row's item; a view with any other tag is ignored.
        Object tag = view.getTag();
        if (tag instanceof ContactsAdapter.ViewHolder) {
            Friend friend = ((ContactsAdapter.ViewHolder) tag).friend;
            // The selection is stored on the Friend object, so it survives row recycling; the
            // refresh redraws the check marks.
            friend.setSelected(!friend.isSelected());
            mAdapter.notifyDataSetChanged();
            int count = getSelectedFriends().size();
            // With three friends selected the button reads 确定(3); when the count drops back to
            // zero it reads plain 确定 again.
            tbmTitle.setRightText(count == 0 ? "确定" : "确定(" + count + ")");
        }
    }

    /**
     * Scans the whole list on each call and returns the flagged friends in display order, or an
     * empty list when none are flagged.
     */
    private List<Friend> getSelectedFriends() {
        List<Friend> selected = new ArrayList<Friend>();
        for (Friend friend : mFriendList) {
            if (friend.isSelected()) {
                selected.add(friend);
            }
        }
        return selected;
    }

    /**
     * 讨论组名为勾选的赞友昵称，用"、"连接。
     */
    private void createDiscussion() {
        List<Friend> selected = getSelectedFriends();
        // With nothing selected, the user is warned and stays on the page instead of creating an
        // empty discussion.
        if (selected.isEmpty()) {
            ToastM.showShort(this, "请选择赞友");
            return;
        }
        List<String> userIds = new ArrayList<String>();
        StringBuilder title = new StringBuilder();
        for (Friend friend : selected) {
            userIds.add(friend.getFriendId());
            // The separator goes before every name except the first, so nicknames A and B give the
            // title A、B.
            if (title.length() > 0) {
                title.append("、");
            }
            title.append(friend.getNickname());
        }
        // Ids and the title follow display order, and the page finishes right after the chat is
        // requested.
        RongIM.getInstance().createDiscussionChat(this, userIds, title.toString());
        finish();
    }

    @Override
    protected void onDestroy() {
        mAdapter.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FriendListActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FriendListActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
