/*
 * Shows two pull-to-refresh lists of posts, one for friends and one for groups, and switches
 * between them with two title buttons. Each list is loaded page by page on a worker thread, and
 * the result comes back through the handler, which merges it into the backing list and redraws on
 * the UI thread. Likes, deletions, edits made in the detail screen and newly published posts all
 * change the backing lists in place and then notify the adapter through that handler. Publishing
 * starts the add screen directly, or first offers the groups the user manages, then a camera or
 * gallery picker whose result opens the add screen with the images.
 */
package com.telmelio.zanzuba.activity.mainframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmelio.controls.ButtonM;
import com.telmelio.controls.MessageItemM;
import com.telmelio.controls.TextViewM;
import com.telmelio.tools.BeanStringBooleanM;
import com.telmelio.tools.ConvertM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.FileM;
import com.telmelio.tools.MachineM;
import com.telmelio.tools.Paging;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragment;
import com.telmelio.zanzuba.activity.club.friend.ContactInfoDetailActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.activity.dynamic.AddDynamicActivity;
import com.telmelio.zanzuba.activity.dynamic.DynamicDetailActivity;
import com.telmelio.zanzuba.adapter.DynamicFriendLoaderAdapter;
import com.telmelio.zanzuba.bean.dynamic.Dynamic;
import com.telmelio.zanzuba.cache.Constant;
import com.telmelio.zanzuba.manager.GroupManager;
import com.telmelio.zanzuba.model.DynamicServerManager;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.activity.PictureSelectorActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Depends on onActivityCreated running initView before initData, so the adapters and list views
 * exist before any handler message arrives.
 */
public class DynamicFragment extends BaseFragment {
    private static String TAG = DynamicFragment.class.getSimpleName();
    private static final int HANDLE_SUCCESS_FRIEND = 100;
    private static final int HANDLE_SUCCESS_GROUP = 101;
    private static final int HANDLE_FAILED_FRIEND = 102;
    private static final int HANDLE_FAILED_GROUP = 103;
    private static final int HANDLE_SUCCESS_FRIEND_SINGLE = 104;
    private static final int HANDLE_SUCCESS_GROUP_SINGLE = 105;

    private static final int REQUEST_CODE_PHOTO = 10001;
    private static final int REQUEST_CODE_SELECT_IMAGES = 10002;
    private static final int REQUEST_CODE_DETAIL_FRIEND = 10003;
    private static final int REQUEST_CODE_DETAIL_GROUP = 10004;

    private static String ACTION_ADD_DYNAMIC_COMPLETE = "action_add_dynamic_complete";//发布动态完成

    private Button btnFriend;
    private Button btnGroup;

    private ButtonM btmPublish;
    //----------------------朋友动态
    private PullToRefreshListView listViewFriend;
    private DynamicFriendLoaderAdapter friendAdapter;
    /**
     * Backing list shared with friendAdapter; every change to it is followed by a handler message
     * so the adapter is notified on the UI thread.
     */
    private List<Dynamic> dynamicFriend = new ArrayList<Dynamic>();
    /**
     * Last page result for the friend list, written by the worker thread and read by the handler
     * and by the load-more listener; stays null until the first load succeeds.
     */
    private Paging pagingFriend = null;
    //---------------------群动态
    private PullToRefreshListView listViewGroup;
    private DynamicFriendLoaderAdapter groupAdapter;
    private List<Dynamic> dynamicGroup = new ArrayList<Dynamic>();
    private Paging pagingGroup = null;
    private FragmentActivity mActivity;

    /**
     * Groups the user manages, filled in the background by getMyManagerGroupList; while it is null
     * or empty, publishing skips the group popup.
     */
    private List<HashMap<String, String>> groupList;

    /**
     * In-flight flags: set when a page request starts and cleared only by the matching success or
     * failure message, so pulling and scrolling at once cannot start a second request for the same
     * list.
     */
    private boolean isQueryFriendList = false;
    private boolean isQueryGroupList = false;

    private PopupWindow mPopWindow;
    private PopupWindow mPopWindowBottom;

    /**
     * Target file handed to the camera; onActivityResult reads it and then resets it to an empty
     * string.
     */
    private String photoImagePath = "";
    /**
     * Set when a group row in the publish popup is clicked and sent as "groupId" to the add screen
     * after the images are picked.
     */
    private String selectedGroupId;//选中的群

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.mActivity = getActivity();
        setActivity(mActivity);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD_DYNAMIC_COMPLETE);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);

        initView();
        initData();
    }

    /**
     * Runs the request off the UI thread and keeps the parsed list in groupList; any exception is
     * only printed, and groupList is left as it was.
     */
    private void getMyManagerGroupList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = GroupServerManager.CreateGroupServerManager()
                            .getMyManageGroupList(mActivity);
                    groupList = GroupManager.getManagerGroupList(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 查询朋友动态列表
     *
     * @param pageNo
     * @param pageSize
     */
    private void getDynamicFriendList(final int pageNo, final int pageSize) {
        // A call made while a friend request is running is dropped instead of queued.
        if (isQueryFriendList) {
            return;
        }
        isQueryFriendList = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker stores the page in the shared field before posting, and the
                    // handler reads pagingFriend rather than the message, so it is set first.
                    pagingFriend = DynamicServerManager.CreateDynamicServerManager().getDynamicStudentList(mActivity, pageNo, pageSize, "");

                    if (pagingFriend == null) {
                        handler.sendEmptyMessage(HANDLE_FAILED_FRIEND);
                    } else {
                        // pageNo goes into msg.obj so the handler can tell a first-page reload
                        // from a load-more append.
                        handler.obtainMessage(HANDLE_SUCCESS_FRIEND, pageNo).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HANDLE_FAILED_FRIEND);
                }
            }
        }).start();
    }

    /**
     * 查询群动态列表
     *
     * @param pageNo
     * @param pageSize
     */
    private void getDynamicGroupList(final int pageNo, final int pageSize) {
        // Same flow as the friend list, but uses the group flag, the group paging field and the
        // group message codes.
        if (isQueryGroupList) {
            return;
        }
        isQueryGroupList = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pagingGroup = DynamicServerManager.CreateDynamicServerManager().getDynamicGroupList(mActivity, pageNo, pageSize, "");

                    if (pagingGroup == null) {
                        handler.sendEmptyMessage(HANDLE_FAILED_GROUP);
                    } else {
                        handler.obtainMessage(HANDLE_SUCCESS_GROUP, pageNo).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HANDLE_FAILED_GROUP);
                }
            }
        }).start();
    }

    /**
     * 点赞
     *
     * @param dynamicId
     */
    private void addSupportFriend(final String dynamicId, final int position) {
        // The item is taken here, on the UI thread, so a refresh or delete meanwhile cannot move
        // the toggle onto another row.
        final Dynamic dynamic = dynamicFriend.get(position);
        // The like request runs first; the local state is flipped only if it returns without
        // throwing, and on failure nothing changes on screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DynamicServerManager.CreateDynamicServerManager().addSupport(mActivity, dynamicId);
                    // Flips the like and moves the count with it, e.g. liked with 5 becomes not
                    // liked with 4, and not liked with 5 becomes liked with 6.
                    if (dynamic.getIsSupport()) {
                        dynamic.setIsSupport(false);
                        dynamic.setSupportNumber(dynamic.getSupportNumber() - 1);
                    } else {
                        dynamic.setIsSupport(true);
                        dynamic.setSupportNumber(dynamic.getSupportNumber() + 1);
                    }
                    // The item was changed off the main thread, and the adapter is notified
                    // through the handler so that happens on the UI thread.
                    handler.sendEmptyMessage(HANDLE_SUCCESS_FRIEND_SINGLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 点赞
     *
     * @param dynamicId
     */
    private void addSupportGroup(final String dynamicId, final int position) {
        // Taken on the UI thread before the thread starts, as in addSupportFriend, so the toggle
        // stays on the row that was clicked.
        final Dynamic dynamic = dynamicGroup.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DynamicServerManager.CreateDynamicServerManager().addSupport(mActivity, dynamicId);

                    // Same toggle as the friend list: a like is removed with the count minus one,
                    // otherwise added with the count plus one.
                    if (dynamic.getIsSupport()) {
                        dynamic.setIsSupport(false);
                        dynamic.setSupportNumber(dynamic.getSupportNumber() - 1);
                    } else {
                        dynamic.setIsSupport(true);
                        dynamic.setSupportNumber(dynamic.getSupportNumber() + 1);
                    }

                    handler.sendEmptyMessage(HANDLE_SUCCESS_GROUP_SINGLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 删除朋友动态
     *
     * @param dynamicId
     */
    private void deleteFriendSurpport(final String dynamicId) {
        // Only sends the server request; the delete listener has already removed the row locally,
        // and a failure is just printed, so the row does not come back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DynamicServerManager.CreateDynamicServerManager().deleteFriendDynamic(mActivity, dynamicId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 删除群动态
     *
     * @param dynamicId
     */
    private void deleteGroupSurpport(final String dynamicId) {
        // Same as deleteFriendSurpport but for group posts; the local removal happens in the group
        // delete listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DynamicServerManager.CreateDynamicServerManager().deleteGroupDynamic(mActivity, dynamicId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called only from the handler, so the adapter is always notified on the UI thread.
     */
    private void notifyFriendList() {
        friendAdapter.notifyDataSetChanged();
    }

    private void notifyGroupList() {
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the first page of 20 friend posts and fetches the managed groups in parallel; group
     * posts wait until that tab is first opened.
     */
    private void initData() {
        getDynamicFriendList(1, 20);
        getMyManagerGroupList();
    }


    /**
     * Marks the left button selected with the main color and shows only the friend list; the data
     * is not reloaded.
     */
    private void friendClick() {
        btnFriend.setTextColor(mActivity.getResources().getColor(R.color.mainColor));
        btnFriend.setBackgroundResource(R.drawable.shape_title_button_left_selected);
        btnGroup.setTextColor(mActivity.getResources().getColor(android.R.color.white));
        btnGroup.setBackgroundResource(R.drawable.shape_title_button_right);

        listViewFriend.setVisibility(View.VISIBLE);
        listViewGroup.setVisibility(View.GONE);
    }

    /**
     * Mirrors friendClick for the group tab, and also starts the first group load while the group
     * list is still empty.
     */
    private void groupClick() {
        btnFriend.setTextColor(mActivity.getResources().getColor(android.R.color.white));
        btnFriend.setBackgroundResource(R.drawable.shape_title_button_left);
        btnGroup.setTextColor(mActivity.getResources().getColor(R.color.mainColor));
        btnGroup.setBackgroundResource(R.drawable.shape_title_button_right_selected);

        listViewFriend.setVisibility(View.GONE);
        listViewGroup.setVisibility(View.VISIBLE);

        // Starts the first group load the first time the tab opens; after a refresh that brings
        // back no posts the list is empty again, so the next switch asks once more.
        if (dynamicGroup.size() == 0) {
            getDynamicGroupList(1, 20);
        }
    }

    /**
     * With at least one managed group the user first chooses personal or group; otherwise the add
     * screen opens as a personal post with no extras.
     */
    private void publishClick(View v) {
        if (groupList != null && groupList.size() > 0) {
            showWindow(v);
        } else {
            startActivity(new Intent(mActivity, AddDynamicActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The camera branch checks only that the target file now exists, not resultCode, so a
            // photo written before a cancel is still used.
            if (requestCode == REQUEST_CODE_PHOTO) {
                if (FileM.IsExists(photoImagePath)) {
                    List<BeanStringBooleanM> imagesPath = new ArrayList<BeanStringBooleanM>();
                    // The compressed copy goes into IMAGE_DYNAMIC_PATH and its path replaces the
                    // camera file path before it is sent.
                    photoImagePath = ImageUtil.compressImage(mActivity, photoImagePath, Constant.IMAGE_DYNAMIC_PATH);
                    imagesPath.add(new BeanStringBooleanM(photoImagePath, false));

                    // Cleared so a later camera result cannot reuse the previous photo.
                    photoImagePath = "";
                    Intent intent = new Intent(mActivity, AddDynamicActivity.class);
                    intent.putExtra("imagesPath", (Serializable) imagesPath);
                    intent.putExtra("dynamicType", 1);
                    intent.putExtra("groupId", selectedGroupId);
                    startActivity(intent);
                }
            } else if (requestCode == REQUEST_CODE_SELECT_IMAGES) {
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery picker returns its picks under this extra; each item's toString
                    // is taken as a file URI.
                    ArrayList list = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");

                    List<BeanStringBooleanM> imagesPath = new ArrayList<BeanStringBooleanM>();
                    String compressedImagePath;

                    for (Object imageItem : list) {

                        // 获取图片路径，路径格式为file://XXXXX，将file:/要去掉
                        compressedImagePath = ImageUtil.compressImage(mActivity,
                                imageItem.toString().replace("file://", ""), Constant.IMAGE_DYNAMIC_PATH);

                        imagesPath.add(new BeanStringBooleanM(compressedImagePath, false));
                    }

                    Intent intent = new Intent(mActivity, AddDynamicActivity.class);
                    intent.putExtra("imagesPath", (Serializable) imagesPath);
                    intent.putExtra("dynamicType", 1);
                    intent.putExtra("groupId", selectedGroupId);
                    startActivity(intent);
                }
            } else if (resultCode == 2007) {
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamicContent");
                // The position sent to the detail screen comes back here and picks the row to
                // replace; it falls back to 0 when the extra is missing.
                int position = data.getIntExtra("position", 0);

                if (requestCode == REQUEST_CODE_DETAIL_FRIEND) {
                    dynamicFriend.set(position, dynamic);
                    handler.sendEmptyMessage(HANDLE_SUCCESS_FRIEND_SINGLE);
                } else if (requestCode == REQUEST_CODE_DETAIL_GROUP) {
                    dynamicGroup.set(position, dynamic);
                    handler.sendEmptyMessage(HANDLE_SUCCESS_GROUP_SINGLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The popup is built once and cached, so its group rows show groupList as it was on the first
     * call; later calls only show it again.
     */
    private void showWindow(View v) {
        if (mPopWindow == null) {
            View view = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_add_dynamic, null);

            MessageItemM mimAddDynamicPrivate = (MessageItemM) view.findViewById(R.id.mim_add_dynamic_private);
            mimAddDynamicPrivate.setImageResourceIcon(R.drawable.icon_create_club_pop);
            mimAddDynamicPrivate.setTextTitle("个人动态");
            mimAddDynamicPrivate.setTextColorTitle(Color.WHITE);
            mimAddDynamicPrivate.setTextSizeTitle(14f);
            mimAddDynamicPrivate.setBackColor(Color.TRANSPARENT);
            mimAddDynamicPrivate.setOnClickListener(new MessageItemM.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, AddDynamicActivity.class));
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_item);

            // One row is added for each managed group, and each row stores its map as the view tag
            // so the click can read "groupId".
            int listCount = groupList.size();

            for (int i = 0; i < listCount; i++) {
                MessageItemM mimGroup = new MessageItemM(mActivity);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ConvertM.dp2px(mActivity, 40));
                mimGroup.setLayoutParams(lp);
                mimGroup.setPadding(0, 0, ConvertM.dp2px(mActivity, 8), 0);
                mimGroup.setImageResourceIcon(R.drawable.icon_creat_discussion_group_pop);
                mimGroup.setTextTitle(groupList.get(i).get("groupName"));
                mimGroup.setTextColorTitle(Color.WHITE);
                mimGroup.setTextSizeTitle(14f);
                mimGroup.setBackColor(Color.TRANSPARENT);

                mimGroup.setTag(groupList.get(i));
                mimGroup.setOnClickListener(new MessageItemM.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }

                        selectedGroupId = ((HashMap<String, String>) v.getTag()).get("groupId");
                        showWindowBottom(v);
                    }
                });
                layout.addView(mimGroup);

                // Adds a divider only between rows, e.g. three groups give rows 0, 1 and 2 with
                // dividers after 0 and 1.
                if (i != (listCount - 1)) {
                    View vGroup = new View(mActivity);
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvertM.dp2px(mActivity, 1));
                    lineParams.leftMargin = ConvertM.dp2px(mActivity, 2);
                    lineParams.rightMargin = ConvertM.dp2px(mActivity, 2);
                    vGroup.setLayoutParams(lineParams);
                    vGroup.setBackgroundColor(getResources().getColor(R.color.lineDark2));
                    layout.addView(vGroup);
                }
            }

            // Width and height wrap the inflated layout, which now holds the personal row plus the
            // group rows.
            mPopWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // 使其聚集，如果不设置，弹出菜单的按键点击不响应
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // Horizontal offset for showAsDropDown, taken from the screen width minus the popup's
        // width, with a 4 pixel drop below the anchor.
        int xPos = MachineM.getWidth(mActivity) - mPopWindow.getWidth();
        mPopWindow.showAsDropDown(v, xPos, 4);
    }

    /**
     * Reached only from a group row, so selectedGroupId is already set; the picker window is also
     * built once and reused.
     */
    private void showWindowBottom(View v) {
        if (mPopWindowBottom == null) {
            View view = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_add_images, null);

            TextViewM tvPhoto = (TextViewM) view.findViewById(R.id.tvm_photo);
            tvPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // Creates the backup folder first, because the camera cannot write into a
                        // folder that does not exist.
                        File destDir = new File(Constant.IMAGE_DYNAMIC_PATH_BAK);
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        // A fresh UUID-based name for each shot, so earlier photos are not
                        // overwritten; the path is kept for onActivityResult.
                        photoImagePath = Constant.IMAGE_DYNAMIC_PATH_BAK + EncryptM.UUID2() + ".jpg";
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoImagePath)));
                        startActivityForResult(intent, REQUEST_CODE_PHOTO);

                        mPopWindowBottom.dismiss();
                    } catch (Exception ex) {
                        ToastM.showShort(mActivity, "启动相机失败");
                    }
                }
            });

            TextViewM tvSelectImages = (TextViewM) view.findViewById(R.id.tvm_select_images);
            tvSelectImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(mActivity, PictureSelectorActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGES);

                    mPopWindowBottom.dismiss();
                }
            });

            // The video option is hidden here while the line above it stays visible.
            view.findViewById(R.id.v_line3).setVisibility(View.VISIBLE);
            TextViewM tvSelectVideo = (TextViewM) view.findViewById(R.id.tvm_select_video);
            tvSelectVideo.setVisibility(View.GONE);
            tvSelectVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindowBottom.dismiss();
                }
            });

            TextViewM tvCancel = (TextViewM) view.findViewById(R.id.tvm_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindowBottom.dismiss();
                }
            });

            mPopWindowBottom = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // 使其聚集，如果不设置，弹出菜单的按键点击不响应
        mPopWindowBottom.setBackgroundDrawable(new BitmapDrawable());
        mPopWindowBottom.setTouchable(true);
        mPopWindowBottom.setFocusable(true);
        mPopWindowBottom.setOutsideTouchable(true);
        mPopWindowBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Views are looked up through the activity, which works because onActivityCreated runs after
     * this fragment's view is attached.
     */
    private void initView() {
        btnFriend = (Button) mActivity.findViewById(R.id.btn_friend);
        btnGroup = (Button) mActivity.findViewById(R.id.btn_group);
        btmPublish = (ButtonM) mActivity.findViewById(R.id.btm_publish);
        btmPublish.setBackGroundImage(R.drawable.icon_title_add);
        btmPublish.setBackGroundImageSeleted(R.drawable.icon_title_add_selected);

        //-----------------------标题
        btnFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendClick();
            }
        });

        btnGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupClick();
            }
        });

        btmPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishClick(v);
            }
        });

        // The friend list and the group list get identical wiring; only the backing list, the
        // request codes and the user-info target differ.
        listViewFriend = (PullToRefreshListView) mActivity.findViewById(R.id.plv_dynamic_friend);
        friendAdapter = new DynamicFriendLoaderAdapter(mActivity, R.layout.item_dynamic, dynamicFriend);
        listViewFriend.setAdapter(friendAdapter);
        listViewFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(mActivity, DynamicDetailActivity.class);
                Bundle bundle = new Bundle();
                // The wrapped ListView counts the pull-to-refresh header as position 0, so the
                // first post arrives as 1 and maps to index 0.
                bundle.putSerializable("dynamicContent", dynamicFriend.get(position - 1));
                intent.putExtras(bundle);
                intent.putExtra("position", position - 1);
                startActivityForResult(intent, REQUEST_CODE_DETAIL_FRIEND);
            }
        });

        // Pulling down reloads page 1, which the handler turns into a clear and refill.
        listViewFriend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDynamicFriendList(1, 20);
            }
        });

        // Reaching the bottom asks for the next page with the server's page size, or shows a toast
        // when there is none or nothing has loaded yet.
        listViewFriend.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Depends on pagingFriend from the last load; while a request is running the next
                // call is dropped by the in-flight flag.
                if (pagingFriend != null && pagingFriend.getHasNextPage()) {
                    getDynamicFriendList(pagingFriend.getNextPage(), pagingFriend.getPageSize());
                } else {
                    ToastM.showShort(mActivity, "没有更多信息了,请下拉刷新试试~~~");
                }
            }
        });

        friendAdapter.setOnClickListener(new DynamicFriendLoaderAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                addSupportFriend(dynamicFriend.get(position).getDynamicId(), position);

            }
        });
        // The server request is started with the id first, then the row is removed locally right
        // away without waiting for the result.
        friendAdapter.setOnClickListenerDelete(new DynamicFriendLoaderAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                deleteFriendSurpport(dynamicFriend.get(position).getDynamicId());
                // Removing by index shifts later rows down; the handler message then redraws the
                // list with those new positions.
                dynamicFriend.remove(position);
                handler.sendEmptyMessage(HANDLE_SUCCESS_FRIEND_SINGLE);
            }
        });
        friendAdapter.setOnClickListenerUserInfo(new DynamicFriendLoaderAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(mActivity, ContactInfoDetailActivity.class);
                intent.putExtra("userId", dynamicFriend.get(position).getUserId());
                startActivity(intent);
            }
        });
        // Same adapter class as the friend list; its user-info callback opens the group page
        // instead of a contact.
        listViewGroup = (PullToRefreshListView) mActivity.findViewById(R.id.plv_dynamic_group);
        groupAdapter = new DynamicFriendLoaderAdapter(mActivity, R.layout.item_dynamic, dynamicGroup);
        listViewGroup.setAdapter(groupAdapter);
        listViewGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(mActivity, DynamicDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dynamicContent", dynamicGroup.get(position - 1));
                intent.putExtras(bundle);
                intent.putExtra("position", position - 1);
                startActivityForResult(intent, REQUEST_CODE_DETAIL_GROUP);
            }
        });

        listViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDynamicGroupList(1, 20);
            }
        });

        listViewGroup.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (pagingGroup != null && pagingGroup.getHasNextPage()) {
                    getDynamicGroupList(pagingGroup.getNextPage(), pagingGroup.getPageSize());
                } else {
                    ToastM.showShort(mActivity, "没有更多信息了,请下拉刷新试试~~~");
                }
            }
        });

        // Read before addSupportGroup runs, so the id and the item passed in both come from the
        // row at that position.
        groupAdapter.setOnClickListener(new DynamicFriendLoaderAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                addSupportGroup(dynamicGroup.get(position).getDynamicId(), position);
            }
        });

        groupAdapter.setOnClickListenerDelete(new DynamicFriendLoaderAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                deleteGroupSurpport(dynamicGroup.get(position).getDynamicId());
                dynamicGroup.remove(position);
                handler.sendEmptyMessage(HANDLE_SUCCESS_GROUP_SINGLE);
            }
        });

        groupAdapter.setOnClickListenerUserInfo(new DynamicFriendLoaderAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(mActivity, GroupInfoActivity.class);
                intent.putExtra("groupId", dynamicGroup.get(position).getGroupId());
                intent.putExtra("groupName", dynamicGroup.get(position).getGroupName());
                startActivity(intent);
            }
        });
    }

    /**
     * Built with no Looper, so it is bound to the thread that creates the fragment; every adapter
     * change and every flag reset goes through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_SUCCESS_FRIEND: {
                    // Page 1 means a first load or a pull-to-refresh, so old rows are dropped;
                    // higher pages are appended, e.g. page 2 adds 20 more after the first 20.
                    if (Integer.parseInt(msg.obj.toString()) == 1) {
                        dynamicFriend.clear();
                    }
                    // Reads the page that the worker stored just before posting; getList is cast
                    // to an array of Dynamic.
                    dynamicFriend.addAll(Arrays.asList((Dynamic[]) pagingFriend.getList()));

                    listViewFriend.onRefreshComplete();
                    notifyFriendList();
                    isQueryFriendList = false;
                    break;
                }
                case HANDLE_SUCCESS_GROUP: {
                    if (Integer.parseInt(msg.obj.toString()) == 1) {
                        dynamicGroup.clear();
                    }
                    dynamicGroup.addAll(Arrays.asList((Dynamic[]) pagingGroup.getList()));

                    notifyGroupList();
                    listViewGroup.onRefreshComplete();
                    isQueryGroupList = false;
                    break;
                }
                // On failure the rows are kept; the spinner stops and the flag is cleared so a new
                // pull can try again.
                case HANDLE_FAILED_FRIEND: {
                    listViewFriend.onRefreshComplete();
                    isQueryFriendList = false;
                    break;
                }
                case HANDLE_FAILED_GROUP: {
                    listViewGroup.onRefreshComplete();
                    isQueryGroupList = false;
                    break;
                }
                // Single-item changes such as a like, delete, edit or new post only need a redraw;
                // no paging state is touched.
                case HANDLE_SUCCESS_FRIEND_SINGLE: {
                    notifyFriendList();
                    break;
                }
                case HANDLE_SUCCESS_GROUP_SINGLE: {
                    notifyGroupList();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives the local broadcast sent when a post is published, on the main thread, and puts the
     * new post at the top of the right tab.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_ADD_DYNAMIC_COMPLETE.equals(action)) {
                    Dynamic myDynamic = (Dynamic) intent.getSerializableExtra("addDynamic");
                    // Type 0 is a personal post; any other value goes to the group list, matching
                    // the type 1 sent when posting with images.
                    if (intent.getIntExtra("dynamicType", 0) == 0) {
                        friendClick();

                        dynamicFriend.add(0, myDynamic);
                        handler.sendEmptyMessage(HANDLE_SUCCESS_FRIEND_SINGLE);
                    } else {
                        groupClick();

                        dynamicGroup.add(0, myDynamic);
                        handler.sendEmptyMessage(HANDLE_SUCCESS_GROUP_SINGLE);
                    }
                }
            }
        }
    };

    /**
     * Unregisters the receiver added in onActivityCreated, using the same activity instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }


    /**
     * Page statistics: onPageStart here and onPageEnd in onPause use the same name, so each visit
     * is measured between resume and pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(DynamicFragment.class.getSimpleName()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DynamicFragment.class.getSimpleName());
    }
}
