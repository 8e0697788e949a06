/*
 * Shows one list of clubs, two fixed entry rows and friends in a pinned-header list, and opens the
 * matching screen when a row is tapped. Clubs (type 1) and friends (type 0) are first read from
 * the local database. An empty result triggers a full server fetch on a worker thread; a non-empty
 * one is shown and followed by a fetch of changes since a stored timestamp. Workers post results
 * to the main-thread handler, which parses, stores and re-merges them into the single list the
 * adapter holds. Broadcasts and the RongIM unread-count listener trigger later reloads or merges,
 * and the title bar button opens a popup of create, join and add screens.
 */
package com.telmelio.zanzuba.activity.mainframework;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmelio.controls.MessageItemM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.DateM;
import com.telmelio.tools.MachineM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragment;
import com.telmelio.zanzuba.activity.club.friend.AddFriendActivity;
import com.telmelio.zanzuba.activity.club.friend.ContactInfoDetailActivity;
import com.telmelio.zanzuba.activity.club.friend.FriendListActivity;
import com.telmelio.zanzuba.activity.club.friend.NewFriendActivity;
import com.telmelio.zanzuba.activity.club.group.CreateGroupActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.adapter.ContactsAdapter;
import com.telmelio.zanzuba.adapter.ContactsMultiChoiceAdapter;
import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.ImManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.telmelio.zanzuba.sqlite.FriendImpl;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;
import com.telmelio.zanzuba.widget.PinnedHeaderListView;
import com.telmelio.zanzuba.widget.SwitchGroup;
import com.telmelio.zanzuba.widget.SwitchItemView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 社团
 */
public class ClubFragment extends BaseFragment implements SwitchGroup.ItemHander, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Message codes for handler. The full friend list is posted with the literal code 1 rather
     * than a named constant.
     */
    private static final int HANDLE_UPDATE_SUCCESS = 2;
    private static final int HANDLE_GET_CLUB_SUCCESS = 3;
    private static final int HANDLE_UPDATE_CLUB_SUCCESS = 4;

    /**
     * Actions handled by ReceiveMessageBroadcastReceiver. The two refresh actions take an optional
     * boolean extra "isLocal" that chooses between a database reload and a server fetch.
     */
    public static final String ACTION_REFURBISH = "action_refurbish";
    public static final String ACTION_REFURBISH_GROUP = "action_refurbish_group";
    public static final String ACTION_AGREE_REQUEST = "action_agree_request";

    /**
     * Set in onActivityCreated and used from then on as the Context for the database, preferences,
     * view lookups and intents, including from worker threads.
     */
    private FragmentActivity mActivity;

    /**
     * Built in initViewFriend over mFriendsListAll. It is null before that and after onDestroy,
     * and fillData checks for that.
     */
    protected ContactsMultiChoiceAdapter mAdapter;
    private PinnedHeaderListView mListView;
    private SwitchGroup mSwitchGroup;
    private TextView textView;

    /**
     * 本地通信录和好友列表
     */
    private List<Friend> mFriendList;
    /**
     * Holds the two fixed rows from getGroupList. Index 0 is the row whose unread count
     * mCountListener updates.
     */
    private List<Friend> mGroupList;
    /**
     * Rows stored with type 1 in the local friend table, as opposed to friends with type 0.
     */
    private List<Friend> mClubList;
    private TitleBarM tbmTitle = null;
    /**
     * The same list instance is handed to the adapter. mergeFriendList refills it in place with
     * clear and addAll, so the adapter keeps a valid reference. Its order is clubs, then fixed
     * rows, then friends.
     */
    private List<Friend> mFriendsListAll = new ArrayList<Friend>();
    /**
     * Counts the first-load sources that are ready: fixed rows, clubs and friends. At three it
     * triggers a merge and resets to zero.
     */
    private int loadDataFlag = 0;
    //监听未读消息数量的变化
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int i) {
            mGroupList.get(0).setUnReadMsgCount(i);
            mergeFriendList();
        }
    };

    /**
     * Created and registered once in initViewFriend, and unregistered in onDestroy.
     */
    private ReceiveMessageBroadcastReceiver mBroadcastReceiver;
    /**
     * Built on the first tap of the title bar's right button and reused after that.
     */
    private PopupWindow mPopWindow;

    /**
     * Inflated without attaching to the container. The views inside are looked up later through
     * the activity, once this layout is part of its hierarchy.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. initView creates mAdapter before any merge can run. The three
        // loaders each assign their list synchronously, so no list is null when a handler message
        // or the unread listener merges.
        mActivity = getActivity();
        setActivity(mActivity);
        initView();
        initData();
        getGroupList();
        getClubList();
        getFriendList();
    }

    private void initData() {
        // Conversation types passed to RongIM when the unread-count listener is registered.
        final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE
                , Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.GROUP
                , Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE
                , Conversation.ConversationType.APP_PUBLIC_SERVICE};
        // Registration is delayed 500 ms on a main-thread Handler. By then getGroupList, which
        // runs right after in onActivityCreated, has filled mGroupList, which the listener
        // indexes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
            }
        }, 500);
    }

    /**
     * Builds the two fixed rows with type 2. Their ids are matched in onItemClick, and each icon
     * is kept as a resource name string. The fixed rows count as one ready source.
     */
    private void getGroupList() {
        mGroupList = new ArrayList<Friend>();
        mGroupList.add(new Friend("★001", "最近联系人", getResources().getResourceName(R.drawable.de_address_group), 2));
        mGroupList.add(new Friend("★003", "验证消息", getResources().getResourceName(R.drawable.de_address_public), 2));
        setLoadDataFlag();
    }

    /**
     * Empty cache: the full fetch's handler case counts the source, but only if the server returns
     * a non-empty string. Non-empty cache: the source is counted now, and the change fetch merges
     * directly without counting.
     */
    private void getClubList() {
        mClubList = new ArrayList<Friend>();
        FriendImpl friendImpl = new FriendImpl(mActivity);
        mClubList = friendImpl.getFriendList(BaseCache.USER_ID, 1);
        if (mClubList.size() == 0) {
            new Thread(rnGetClubList).start();
        } else {
            setLoadDataFlag();
            new Thread(rnGetClubListNew).start();
        }
    }

    /**
     * Same pattern as getClubList, but a cached friend list is sorted by initial letter before it
     * is counted.
     */
    private void getFriendList() {
        mFriendList = new ArrayList<Friend>();
        FriendImpl friendImpl = new FriendImpl(mActivity);
        mFriendList = friendImpl.getFriendList(BaseCache.USER_ID, 0);
        if (mFriendList.size() == 0) {
            new Thread(rnGetFriendList).start();
        } else {
            mFriendList = sortFriends(mFriendList);
            setLoadDataFlag();
            new Thread(rnGetFriendListNew).start();
        }
    }


    /**
     * Example: the fixed rows raise the count to 1 and cached clubs raise it to 2. The count stays
     * at 2 until the handler's full friend fetch raises it to 3, which merges and resets it to 0.
     */
    private void setLoadDataFlag() {
        loadDataFlag += 1;
        if (loadDataFlag == 3) {
            mergeFriendList();
            loadDataFlag = 0;
        }
    }

    /*
        合并数据
        */
    private void mergeFriendList() {
        // Rebuilds the shared list from the three current lists and pushes it to the adapter. It
        // can run many times after the first load, from handler updates, broadcasts and the unread
        // listener.
        mFriendsListAll.clear();
        mFriendsListAll.addAll(mClubList);
        mFriendsListAll.addAll(mGroupList);
        mFriendsListAll.addAll(mFriendList);
        fillData();
    }

    /**
     * Does nothing while the adapter is null, before initViewFriend or after onDestroy. The merged
     * list is still rebuilt in that case.
     */
    private final void fillData() {
        if (mAdapter != null) {
            mAdapter.setAdapterData(mFriendsListAll);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateDate() {
    }


    @Override
    public void onClick(View v) {
        // Taps on index letters of the SwitchGroup. The letter's text is compared with the
        // adapter's section objects, and the first match scrolls there. Example: sections [A, B],
        // tag B gives i=1; if that section starts at position 5 and the list has one header,
        // setSelection(6). If nothing matches, nothing happens.
        if (v instanceof SwitchItemView) {
            CharSequence tag = ((SwitchItemView) v).getText();
            if (mAdapter != null && mAdapter.getSectionIndexer() != null) {
                Object[] sections = mAdapter.getSectionIndexer().getSections();

                int size = sections.length;
                for (int i = 0; i < size; i++) {
                    if (tag.equals(sections[i])) {
                        int index = mAdapter.getPositionForSection(i);
                        mListView.setSelection(mListView.getHeaderViewsCount() + index);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose tag is a ContactsAdapter.ViewHolder react. Fixed rows are told apart by
        // id: ★001 opens the RongIM conversation list, ★002 does nothing, ★003 opens
        // NewFriendActivity. Other rows go by type: 0 opens contact detail with DETAIL_TYPE 1, 1
        // opens group info with id and name. Any other type does nothing.
        Object tagObj = view.getTag();
        if (tagObj != null) {
            if (tagObj instanceof ContactsAdapter.ViewHolder) {
                ContactsAdapter.ViewHolder viewHolder = (ContactsAdapter.ViewHolder) tagObj;
                String friendId = viewHolder.friend.getFriendId();
                if (friendId == "★001") {
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startConversationList(mActivity);
                    }
                } else if (friendId == "★002") {

                } else if (friendId == "★003") {
                    Intent intent = new Intent(mActivity, NewFriendActivity.class);
                    startActivity(intent);
                } else {
                    int type = viewHolder.friend.getType();
                    if (type == 0) {
                        Intent intent = new Intent(mActivity, ContactInfoDetailActivity.class);
                        intent.putExtra("userId", friendId);
                        intent.putExtra("DETAIL_TYPE", 1);
                        startActivity(intent);
                    } else if (type == 1) {
                        Intent intent = new Intent(mActivity, GroupInfoActivity.class);
                        intent.putExtra("groupId", friendId);
                        intent.putExtra("groupName",viewHolder.friend.getNickname());
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /*
    更新通行录线程
    */
    Runnable rnGetFriendList = new Runnable() {

        @Override
        public void run() {
            // Runs on a plain Thread. Only a non-empty result is posted, with code 1. An exception
            // is printed and nothing is posted, so this source then goes uncounted on first load.
            try {
                String result = ImServerManager.CreateImServerManager().getFriendListAll(mActivity);
                if (!result.equals("")) {
                    handler.obtainMessage(1, result).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * 更新通讯录获取最新数据
     */
    Runnable rnGetFriendListNew = new Runnable() {

        @Override
        public void run() {
            try {
                // Uses the time saved after the last stored friend fetch, or the default when no
                // time has been saved yet. The result is posted even when empty, and the handler
                // decides whether to move the timestamp.
                String lastUpdateTime = SharePreferencesUtils.get(mActivity, "LAST_UPLOAD_TIME", "2006-05-01 00:00:00").toString();
                String result = ImServerManager.CreateImServerManager().getFriendListNew(mActivity, lastUpdateTime);
                Message msg = new Message();
                msg.what = HANDLE_UPDATE_SUCCESS;
                msg.obj = result;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    Runnable rnGetClubList = new Runnable() {

        @Override
        public void run() {
            try {
                // Full club fetch. Only a non-empty result is posted, as HANDLE_GET_CLUB_SUCCESS;
                // on an empty result or an exception the club source is not counted.
                String result = ImServerManager.CreateImServerManager().getClubListAll(mActivity);
                if (!result.equals("")) {
                    Message msg = new Message();
                    msg.what = HANDLE_GET_CLUB_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    Runnable rnGetClubListNew = new Runnable() {

        @Override
        public void run() {
            try {
                // Same as rnGetFriendListNew, but keyed on the club update time.
                String lastUpdateTime = SharePreferencesUtils.get(mActivity, "LAST_UPLOAD_GROUP_TIME", "2006-05-01 00:00:00").toString();
                // Clubs keep their own timestamp key, LAST_UPLOAD_GROUP_TIME, so friend and club
                // changes are tracked apart.
                String result = ImServerManager.CreateImServerManager().getClubListNew(mActivity, lastUpdateTime);
                Message msg = new Message();
                msg.what = HANDLE_UPDATE_CLUB_SUCCESS;
                msg.obj = result;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * Created with the default constructor on the thread that builds the fragment, so
     * handleMessage runs on that thread's looper. Worker threads never touch the lists; they post
     * raw strings here, and the lists and adapter change only here.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取到全部好友数据
                case 1:
                    // Full friend list: parse, sort, write to the database, record now as the last
                    // update time, then count the source toward the first merge.
                    String result = msg.obj.toString();
                    mFriendList = ImManager.convertFriendList(mActivity, result);
                    mFriendList = sortFriends(mFriendList);
                    FriendImpl friendImpl = new FriendImpl(mActivity);
                    friendImpl.inseart(mFriendList);
                    SharePreferencesUtils.put(mActivity, "LAST_UPLOAD_TIME", DateM.getNow());
                    setLoadDataFlag();
                    break;

                // 获取到更新后的数据
                case HANDLE_UPDATE_SUCCESS:
                    // Changes are combined with the current list by ImManager, re-sorted and shown
                    // at once without counting. The timestamp moves only on a non-empty response,
                    // so after an empty reply the next request starts from the same time.
                    result = msg.obj.toString();
                    List<Friend> newFriendList = ImManager.convertFriendList(mActivity, result);
                    mFriendList = ImManager.updateFriendList(mActivity, mFriendList, newFriendList);
                    mFriendList = sortFriends(mFriendList);
                    mergeFriendList();
                    if (!result.equals("")) {
                        SharePreferencesUtils.put(mActivity, "LAST_UPLOAD_TIME", DateM.getNow());
                    }
                    break;

                case HANDLE_GET_CLUB_SUCCESS:
                    result = msg.obj.toString();
                    // Full club list: parsed, stored and timestamped, but not sorted here, unlike
                    // the friend path.
                    mClubList = ImManager.convertClubList(mActivity, result);
                    FriendImpl friendImpl1 = new FriendImpl(mActivity);
                    friendImpl1.inseart(mClubList);
                    SharePreferencesUtils.put(mActivity, "LAST_UPLOAD_GROUP_TIME", DateM.getNow());
                    setLoadDataFlag();
                    break;

                case HANDLE_UPDATE_CLUB_SUCCESS:
                    result = msg.obj.toString();
                    List<Friend> newClubList = ImManager.convertClubList(mActivity, result);
                    // Uses the same update helper as friends and merges without sorting. The
                    // isLocal broadcast reload, by contrast, does sort clubs.
                    mClubList = (ImManager.updateFriendList(mActivity, mClubList, newClubList));
                    mergeFriendList();
                    if (!result.equals("")) {
                        SharePreferencesUtils.put(mActivity, "LAST_UPLOAD_GROUP_TIME", DateM.getNow());
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * 对好友列表按首字母排序
     */
    private ArrayList<Friend> sortFriends(List<Friend> friendList) {
        // Groups friends into buckets keyed by their one-character search key, then joins the
        // buckets in the order of the de_search_letters array. Order inside a bucket is kept. A
        // friend whose key is not in the array is left out of the result, and an empty input gives
        // an empty list.
        String[] searchlatters = mActivity.getResources().getStringArray(R.array.de_search_letters);
        HashMap<String, ArrayList<Friend>> userMap = new HashMap<String, ArrayList<Friend>>();
        ArrayList<Friend> friendsArrayList = new ArrayList<Friend>();
        for (Friend friend : friendList) {
            String letter = new String(new char[]{friend.getSearchKey()});
            if (userMap.containsKey(letter)) {
                ArrayList<Friend> f = userMap.get(letter);
                f.add(friend);
            } else {
                ArrayList<Friend> f = new ArrayList<Friend>();
                f.add(friend);
                userMap.put(letter, f);
            }

        }
        for (int i = 0; i < searchlatters.length; i++) {
            String letter = searchlatters[i];
            ArrayList<Friend> f = userMap.get(letter);
            if (f != null) {
                friendsArrayList.addAll(f);
            }
        }
        return friendsArrayList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1007 calls updateDate and 1011 shows a success toast. The request code is
        // not checked, and super is called in every case.
        if (resultCode == 1007) {
            updateDate();
        } else if (resultCode == 1011) {
            ToastM.showShort(mActivity, "创建成功");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 初始化试图
    private void initView() {
        // Found through the activity because this fragment's layout sits in the activity's view
        // tree by the time onActivityCreated runs.
        tbmTitle = (TitleBarM) mActivity.findViewById(R.id.tbm_club);
        tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
        tbmTitle.setTitleText("社团");
        tbmTitle.setTitleTextSize(20);
        tbmTitle.setRightVisible(true);
        tbmTitle.setRightBackImage(R.drawable.icon_title_add);
        tbmTitle.setRightBackImageSeleted(R.drawable.icon_title_add_selected);

        tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
            @Override
            public void onClick(View view) {
                showWindow(view);
            }
        });
        initViewFriend();
    }

    /**
     * Built once on the first call. Later calls reuse the same view and listeners and only
     * re-apply the window flags. Each item starts its screen, then dismisses the popup.
     */
    private void showWindow(View view) {
        if (mPopWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindow = layoutInflater.inflate(R.layout.popupwindow_add_club, null);

            MessageItemM mimCreateClub = (MessageItemM) popupWindow.findViewById(R.id.mim_create_club_pop);
            mimCreateClub.setImageResourceIcon(R.drawable.icon_create_club_pop);
            mimCreateClub.setTextTitle("创建社团");
            mimCreateClub.setTextColorTitle(Color.WHITE);
            mimCreateClub.setTextSizeTitle(14);
            mimCreateClub.setBackColor(Color.TRANSPARENT);

            mimCreateClub.setOnClickListener(new MessageItemM.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from the activity, not the fragment, with request code 1. The result
                    // therefore goes to the activity's onActivityResult and reaches this
                    // fragment's only if the activity passes it on.
                    mActivity.startActivityForResult(new Intent(mActivity, CreateGroupActivity.class), 1);
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });

            MessageItemM mimCreateDiscussionGroup = (MessageItemM) popupWindow.findViewById(R.id.mim_create_discussion_group_pop);
            mimCreateDiscussionGroup.setImageResourceIcon(R.drawable.icon_creat_discussion_group_pop);
            mimCreateDiscussionGroup.setTextTitle("创建讨论组");
            mimCreateDiscussionGroup.setTextColorTitle(Color.WHITE);
            mimCreateDiscussionGroup.setTextSizeTitle(14);
            mimCreateDiscussionGroup.setBackColor(Color.TRANSPARENT);
            mimCreateDiscussionGroup.setOnClickListener(new MessageItemM.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, FriendListActivity.class));
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });

            // Joining a club reuses AddFriendActivity with type "group", a title and a hint.
            // Adding a friend below passes type "friend" and no hint.
            MessageItemM mimJoinClub = (MessageItemM) popupWindow.findViewById(R.id.mim_join_club_pop);
            mimJoinClub.setImageResourceIcon(R.drawable.icon_join_club_pop);
            mimJoinClub.setTextTitle("申请加入社团");
            mimJoinClub.setTextColorTitle(Color.WHITE);
            mimJoinClub.setTextSizeTitle(14);
            mimJoinClub.setBackColor(Color.TRANSPARENT);
            mimJoinClub.setOnClickListener(new MessageItemM.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AddFriendActivity.class);
                    intent.putExtra("titleText", "申请加入社团");
                    intent.putExtra("type", "group");
                    intent.putExtra("hintText", "社团或学校名称");
                    mActivity.startActivity(intent);
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });

            MessageItemM mimAddFriend = (MessageItemM) popupWindow.findViewById(R.id.mim_add_friend_pop);
            mimAddFriend.setImageResourceIcon(R.drawable.icon_add_friend_pop);
            mimAddFriend.setTextTitle("添加赞友");
            mimAddFriend.setTextColorTitle(Color.WHITE);
            mimAddFriend.setTextSizeTitle(14);
            mimAddFriend.setBackColor(Color.TRANSPARENT);
            mimAddFriend.setOnClickListener(new MessageItemM.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AddFriendActivity.class);
                    intent.putExtra("titleText", "添加赞友");
                    intent.putExtra("type", "friend");
                    mActivity.startActivity(intent);
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });
            mPopWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Set together with focusable and outside-touchable so that touches outside the popup
        // close it and key events go to it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);

        // The popup was created with WRAP_CONTENT, so getWidth returns that constant, -2. On a
        // 1080-pixel screen xPos is 1082, measured from the anchor's left edge, and the popup sits
        // 4 pixels below the anchor.
        int xPos = MachineM.getWidth(mActivity) - mPopWindow.getWidth();
        mPopWindow.showAsDropDown(view, xPos, 4);
    }

    private void initViewClub() {
        // Inflates the vs_add_club stub and sets up four in-layout items whose taps only show a
        // toast with the item's title.
        ViewStub viewStub = (ViewStub) mActivity.findViewById(R.id.vs_add_club);
        viewStub.inflate();

        MessageItemM mimCreateClub = (MessageItemM) mActivity.findViewById(R.id.mim_create_club);
        mimCreateClub.setImageResourceIcon(R.drawable.icon_create_club);
        mimCreateClub.setTextTitle("创建社团");
        mimCreateClub.setTextSizeTitle(18);

        mimCreateClub.setOnClickListener(new MessageItemM.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastM.showShort(mActivity, "创建社团");
            }
        });

        MessageItemM mimCreateDiscussionGroup = (MessageItemM) mActivity.findViewById(R.id.mim_create_discussion_group);
        mimCreateDiscussionGroup.setImageResourceIcon(R.drawable.icon_create_discussion_group);
        mimCreateDiscussionGroup.setTextTitle("创建讨论组");
        mimCreateDiscussionGroup.setTextSizeTitle(18);
        mimCreateDiscussionGroup.setOnClickListener(new MessageItemM.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastM.showShort(mActivity, "创建讨论组");
            }
        });

        MessageItemM mimJoinClub = (MessageItemM) mActivity.findViewById(R.id.mim_join_club);
        mimJoinClub.setImageResourceIcon(R.drawable.icon_join_club);
        mimJoinClub.setTextTitle("申请加入社团");
        mimJoinClub.setTextSizeTitle(18);
        mimJoinClub.setOnClickListener(new MessageItemM.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastM.showShort(mActivity, "申请加入社团");
            }
        });

        MessageItemM mimAddFriend = (MessageItemM) mActivity.findViewById(R.id.mim_add_friend);
        mimAddFriend.setImageResourceIcon(R.drawable.icon_add_friend);
        mimAddFriend.setTextTitle("添加赞友");
        mimAddFriend.setTextSizeTitle(18);
        mimAddFriend.setOnClickListener(new MessageItemM.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastM.showShort(mActivity, "添加赞友");
            }
        });
    }

    private void initViewFriend() {
        // The stub must be inflated before the list and index views can be found. Inflating
        // replaces the stub, so this method is meant to run once.
        ViewStub viewStub = (ViewStub) mActivity.findViewById(R.id.vs_friend_list);
        viewStub.inflate();

        mListView = (PinnedHeaderListView) mActivity.findViewById(R.id.de_ui_friend_list);
        mSwitchGroup = (SwitchGroup) mActivity.findViewById(R.id.de_ui_friend_message);

        mListView.setPinnedHeaderView(LayoutInflater.from(mActivity).inflate(R.layout.de_item_friend_index,
                mListView,
                false));

        textView = (TextView) mListView.getPinnedHeaderView();
        mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(this);
        mSwitchGroup.setItemHander(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        // Listens for the three refresh actions. The receiver is registered on the activity,
        // matching the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AGREE_REQUEST);
        intentFilter.addAction(ACTION_REFURBISH);
        intentFilter.addAction(ACTION_REFURBISH_GROUP);
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new ReceiveMessageBroadcastReceiver();
        }
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
        // Receives the shared mFriendsListAll reference, which stays empty until the first merge.
        mAdapter = new ContactsMultiChoiceAdapter(mActivity, mFriendsListAll);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 接收好友与社团列表刷新广播
     */
    private class ReceiveMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread. With isLocal true, the list is reloaded from the database
            // synchronously, sorted and merged. Otherwise a change fetch starts, whose handler
            // case merges. Clubs follow the same split with type 1.
            String action = intent.getAction();
            if (action.equals(ACTION_AGREE_REQUEST)) {
                updateDate();
            } else if (action.equals(ACTION_REFURBISH)) {
                if (intent.getBooleanExtra("isLocal", false)) {
                    FriendImpl friendImpl = new FriendImpl(mActivity);
                    mFriendList = friendImpl.getFriendList(BaseCache.USER_ID, 0);
                    mFriendList = sortFriends(mFriendList);
                    mergeFriendList();
                } else {
                    new Thread(rnGetFriendListNew).start();
                }
            } else if (action.equals(ACTION_REFURBISH_GROUP)) {
                if (intent.getBooleanExtra("isLocal", false)) {
                    FriendImpl friendImpl = new FriendImpl(mActivity);
                    mClubList = friendImpl.getFriendList(BaseCache.USER_ID, 1);
                    mClubList = sortFriends(mClubList);
                    mergeFriendList();
                } else {
                    new Thread(rnGetClubListNew).start();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters through the activity it was registered on. The adapter is destroyed and
        // nulled, so handler messages that arrive later skip fillData.
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing keyed on the class's simple name, started here and ended in
        // onPause.
        MobclickAgent.onPageStart(ClubFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ClubFragment.class.getSimpleName());
    }
}
