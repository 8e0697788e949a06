/*
 * Builds the home screen for a chosen college: a title bar with a college picker and a sign-in
 * button, an advert carousel, four menu shortcuts, and two short lists of groups and activities.
 * Each fetch runs on its own background thread and posts its result to handler, which replaces the
 * list contents and refreshes the views on the main thread. The shared collegeId starts empty and
 * is set when the picker returns, and every list reload reads it. The join flow is split across
 * steps: a local broadcast stores groupId and opens a text input with request code 1, then
 * onActivityResult sends the application with the entered text.
 */
package com.telmelio.zanzuba.activity.mainframework;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelio.controls.LoopImageM;
import com.telmelio.controls.MenuItemM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.AdapterM;
import com.telmelio.tools.Advertise;
import com.telmelio.tools.JsonM;
import com.telmelio.tools.Paging;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragment;
import com.telmelio.zanzuba.activity.appmarket.AppMarketActivity;
import com.telmelio.zanzuba.activity.club.activity.ActivityListActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.activity.club.group.GroupListActivity;
import com.telmelio.zanzuba.activity.usercenter.SignActivity;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.adapter.MyCollegeActivityAdapter;
import com.telmelio.zanzuba.adapter.MyCollegeGroupAdapter;
import com.telmelio.zanzuba.bean.activity.ActivityInfo;
import com.telmelio.zanzuba.bean.group.Group;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.telmelio.zanzuba.widget.SelectCollegeActivity;
import com.telmelio.zanzuba.widget.TextInputActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomePageFragment extends BaseFragment {

	/**
	 * Actions handled by mReceiver; they are delivered only while it is registered, from initData
	 * until onDestroyView.
	 */
	private static final String ACTION_JOIN_GROUP = "action_join_group";
	private static final String ACTION_RELOAD_DATA = "action_reload_home_page";
	private LoopImageM loopImageM;
	private TitleBarM tbmTitle;
	private FragmentActivity mActivity;
	/**
	 * These lists are handed to the adapters once, so the handler clears and refills them in place
	 * rather than replacing them, keeping the adapters pointed at the same objects.
	 */
	private List<Group> groupList = new ArrayList<Group>();
	private List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();
	private RelativeLayout rlGroup = null;
	private RelativeLayout rlActivity;
	private ListView lvGroup;
	private ListView lvActivity;
	private MyCollegeGroupAdapter groupAdapter;
	private MyCollegeActivityAdapter activityAdapter = null;
	/**
	 * Set by the join broadcast and read later by applyJoinGroup when the text input returns; a
	 * second broadcast before then overwrites it.
	 */
	private String groupId = "";
	/**
	 * An empty string means no college is chosen; the same value goes to both list requests and to
	 * the screens opened from the menu and "more" links.
	 */
	private String collegeId = "";
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Reads BaseCache.userInfo to prefill the message, so the user info must be loaded
				// before this broadcast arrives; request code 1 matches the check in
				// onActivityResult.
				if (ACTION_JOIN_GROUP.equals(action)) {// 申请加入社团
					groupId = intent.getStringExtra("groupId");
					Intent intentInput = new Intent(mActivity, TextInputActivity.class);
					intentInput.putExtra("titleBarText", "验证信息");
					intentInput.putExtra("inputTip", "您需要发送验证申请,等待社团管理员同意");
					intentInput.putExtra("inputContent", "我是" + BaseCache.userInfo.getName());
					mActivity.startActivityForResult(intentInput, 1);
				} else if (ACTION_RELOAD_DATA.equals(action)) {
					getMyCollegeGroupList(collegeId);
					getMyCollegeActivityList(collegeId);
				}
			}
		}
	};
	/**
	 * Message codes for the three fetch results; code 1 is used separately to report a sent join
	 * request.
	 */
	private static final int HANDLE_SUCCESS_GROUP_LIST = 100;
	private static final int HANDLE_SUCCESS_ACTIVITY_LIST = 101;
	private static final int HANDLE_SUCCESS_ADVERT_LIST = 102;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_SUCCESS_ACTIVITY_LIST:
					// Clearing before the null check means a fetch that returned no Paging empties
					// the list instead of leaving stale rows; the cast assumes the Paging holds an
					// ActivityInfo array.
					activityList.clear();
					if (msg.obj != null) {
						activityList.addAll(Arrays.asList((ActivityInfo[]) ((Paging) msg.obj).getList()));
					}
					initViewActivityList();
					break;
				case HANDLE_SUCCESS_GROUP_LIST:
					groupList.clear();
					if (msg.obj != null) {
						groupList.addAll(Arrays.asList((Group[]) ((Paging) msg.obj).getList()));
					}
					initViewGroupList();
					break;
				case HANDLE_SUCCESS_ADVERT_LIST:
					// Each image id is turned into a full URL in place; getAdvertList runs once
					// per initData, so the prefix is added once to each fetched list.
					final List<Advertise> advertiseList = (List<Advertise>) msg.obj;
					for (Advertise item : advertiseList) {
						item.setImgFid("http://img.example/advert/" + item.getImgFid());
					}
					loopImageM.setImageCount(advertiseList.size());
					loopImageM.setImage(advertiseList);
					// A listener is set for every index, but each one looks up
					// loopImageM.getIndex() at click time rather than using i, so the link
					// followed is the one for the image currently shown; an empty link does
					// nothing.
					for (int i = 0; i < advertiseList.size(); i++) {
						loopImageM.setOnClickListener(i, new LoopImageM.OnClickListenerM() {

							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(advertiseList.get(loopImageM.getIndex()).getLinkUrl())) {
									Intent intent = new Intent(mActivity, UserCenterCommonActivity.class);
									intent.putExtra("PARAM_LOAD_USER_CENTER_URL", advertiseList.get(loopImageM.getIndex()).getLinkUrl());
									mActivity.startActivity(intent);
								}
							}
						});
					}
					break;
				// Posted by applyJoinGroup only after the join request returns without throwing.
				case 1:
					ToastM.showShort(mActivity, "已申请加入该社团,等待社团管理员同意");
					break;
				default:
					break;
			}
		}
	};
	private LocalBroadcastManager localBroadCastManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_home_page, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are found through the activity, so its layout must already hold them; initView
		// runs before initData because the handler's results use loopImageM and tbmTitle.
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		setActivity(mActivity);

		initView();
		initData();
	}

	private void initData() {
		// The three fetches run on separate threads and may finish in any order; each result is
		// handled on its own.
		getMyCollegeGroupList(collegeId);
		getMyCollegeActivityList(collegeId);
		getAdvertList();
		localBroadCastManager = LocalBroadcastManager.getInstance(mActivity);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_JOIN_GROUP);
		filter.addAction(ACTION_RELOAD_DATA);
		localBroadCastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initData, which runs each time the view is created.
		localBroadCastManager.unregisterReceiver(mReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode first, then checks the request code: 2001 with request 1 sends
		// the join text, 2004 with request 2 applies a chosen college, and 2005 with request 2
		// clears the choice. The first two read extras from data without a null check, so those
		// results must carry an Intent.
		switch (resultCode) {
			case 2001:
				if (requestCode == 1) {// 申请加入社团
					String inputContent = data.getStringExtra("inputContent");
					applyJoinGroup(inputContent);
				}
				break;
			case 2004:
				if (requestCode == 2) {
					collegeId = data.getStringExtra("collegeId");
					String collegeName = data.getStringExtra("collegeName");
					// Restyles the left text the same way initView does, then reloads both lists
					// for the new college.
					tbmTitle.setLeftText(collegeName);
					tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
					tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
					tbmTitle.setLeftMaxEms(7);
					getMyCollegeGroupList(collegeId);
					getMyCollegeActivityList(collegeId);
				}
				break;
			case 2005:
				if (requestCode == 2) {
					// Back to no college: the empty id is sent to both list requests and the
					// picker prompt is shown again.
					collegeId = "";
					tbmTitle.setLeftText("选择学校");
					tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
					tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
					tbmTitle.setLeftMaxEms(7);
					getMyCollegeGroupList(collegeId);
					getMyCollegeActivityList(collegeId);
				}
				break;

			default:
				break;
		}
	}

	private void applyJoinGroup(final String inputContent) {
		// The request runs off the main thread; on an exception it is only logged and no toast is
		// shown.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ImServerManager.CreateImServerManager().appJoinGroup(mActivity, groupId, inputContent);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取我的学校的社团列表
	 */
	private void getMyCollegeGroupList(final String collegeId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Asks for page 1 with a page size of 5, so the home lists show at most five rows.
				Paging pagingGroupList = GroupServerManager.CreateGroupServerManager().getMyCollegeGroupList(mActivity, collegeId, 1, 5, "");
				// Sent whether or not data came back, so the view always reflects the current
				// list; the list the adapter shows changes only on the main thread.
				handler.obtainMessage(HANDLE_SUCCESS_GROUP_LIST, pagingGroupList).sendToTarget();
			}
		}).start();
	}

	/**
	 * 获取我的学校的活动列表
	 */
	private void getMyCollegeActivityList(final String collegeId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Same paging as the group list; the result, null or not, is always posted so the
				// view is refreshed.
				Paging pagingActivityList = GroupServerManager.CreateGroupServerManager().getMyCollegeActivityList(mActivity, collegeId, 1, 5, "");
				handler.obtainMessage(HANDLE_SUCCESS_ACTIVITY_LIST, pagingActivityList).sendToTarget();
			}
		}).start();
	}

	/**
	 * 获取广告图片列表
	 */
	private void getAdvertList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The placement key selects the home banner set; if the call or JSON parse
					// throws, no message is posted and the carousel keeps its default image.
					String advertiseInfo = LoginServerManager.CreateLoginServerManeger().getAdvertList(mActivity, "student_home_banner");
					final List<Advertise> advertiseList = Arrays.asList(JsonM.parseArray(advertiseInfo, Advertise.class));
					handler.obtainMessage(HANDLE_SUCCESS_ADVERT_LIST, advertiseList).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initViewGroupList() {
		// The first call, while rlGroup is still null, looks up the views and wires the adapter
		// and listeners once; later calls only notify the adapter. Height and visibility are then
		// set on every call.
		if (rlGroup == null) {
			rlGroup = (RelativeLayout) mActivity.findViewById(R.id.rl_my_college_group_list);
			rlGroup.setVisibility(View.VISIBLE);
			final TextView tvGroupMore = (TextView) mActivity.findViewById(R.id.tv_group_more);
			tvGroupMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, GroupListActivity.class);
					intent.putExtra("collegeId", collegeId);
					intent.putExtra("collegeName", tbmTitle.getLeftText());
					startActivity(intent);
				}
			});
			lvGroup = (ListView) mActivity.findViewById(R.id.lv_group);
			groupAdapter = new MyCollegeGroupAdapter(mActivity, R.layout.item_my_college_group, groupList);
			lvGroup.setAdapter(groupAdapter);
			lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mActivity, GroupInfoActivity.class);
					// Position indexes groupList directly, which holds because no header views are
					// added to this ListView.
					intent.putExtra("groupId", groupList.get(position).getGroupId());
					intent.putExtra("groupName", groupList.get(position).getGroupName());
					startActivity(intent);
				}
			});
		} else {
			groupAdapter.notifyDataSetChanged();
		}
		// Sets an explicit height so every row is laid out without the list scrolling on its own;
		// an empty list is then hidden below.
		setListViewHeight(lvGroup, groupAdapter);
		if (groupList.size() == 0) {
			rlGroup.setVisibility(View.GONE);
			lvGroup.setVisibility(View.GONE);
		} else {
			rlGroup.setVisibility(View.VISIBLE);
			lvGroup.setVisibility(View.VISIBLE);
		}
	}

	private void initViewActivityList() {
		// Same one-time setup as the group list, but rows open a web page for the tapped activity.
		if (rlActivity == null) {
			rlActivity = (RelativeLayout) mActivity.findViewById(R.id.rl_activity_list);
			rlActivity.setVisibility(View.VISIBLE);
			final TextView tvActivityMore = (TextView) mActivity.findViewById(R.id.tv_activity_more);
			tvActivityMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ActivityListActivity.class);
					intent.putExtra("collegeId", collegeId);
					intent.putExtra("collegeName", tbmTitle.getLeftText());
					startActivity(intent);
				}
			});
			lvActivity = (ListView) mActivity.findViewById(R.id.lv_activity);
			activityAdapter = new MyCollegeActivityAdapter(mActivity, R.layout.item_my_college_activity, activityList);
			lvActivity.setAdapter(activityAdapter);
			lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mActivity, UserCenterCommonActivity.class);
					// The activity id is placed between a fixed prefix and ".page", so id 42 gives
					// a path ending in "/act/view/42.page".
					String url = "http://app.example:8180/act/view/" + activityList.get(position).getActivityId() + ".page";
					intent.putExtra("PARAM_LOAD_USER_CENTER_URL", url);
					mActivity.startActivity(intent);
				}
			});
		} else {
			activityAdapter.notifyDataSetChanged();
		}
		setListViewHeight(lvActivity, activityAdapter);
		if (activityList.size() == 0) {
			rlActivity.setVisibility(View.GONE);
			lvActivity.setVisibility(View.GONE);
		} else {
			rlActivity.setVisibility(View.VISIBLE);
			lvActivity.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Measures each row at the exact screen width with an unspecified height, sums the heights and
	 * adds one divider between each pair of rows. For example, 3 rows of 120px with a 2px divider
	 * give 360 + 2 × 2 = 364. The cast needs the list's layout params to be margin params; a null
	 * adapter leaves the list unchanged.
	 */
	private void setListViewHeight(ListView listView, AdapterM adapter) {
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(View.MeasureSpec.makeMeasureSpec(mActivity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			listView.setLayoutParams(params);
		}
	}

	private void initView() {
		// The left title action opens the college picker with request code 2, which
		// onActivityResult matches; the right action opens sign-in.
		tbmTitle = (TitleBarM) mActivity.findViewById(R.id.tbm_home_page);
		tbmTitle.setTitleText("首页");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("选择学校");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftMaxEms(7);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectCollegeActivity.class);
				mActivity.startActivityForResult(intent, 2);
			}
		});
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightBackImage(R.drawable.icon_sign);
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, SignActivity.class));
			}
		});
		loopImageM = (LoopImageM) mActivity.findViewById(R.id.lim_home_page);
		// Shown until the advert list arrives and replaces it.
		loopImageM.setDefaultImage(R.drawable.bg_advertise_default);
		MenuItemM mimGroup = (MenuItemM) mActivity.findViewById(R.id.mim_group);
		mimGroup.setIconStyle(3);
		mimGroup.setBackground(R.drawable.icon_home_page_group);
		mimGroup.setText("社团");
		mimGroup.setTextColor(getResources().getColor(R.color.text));
		mimGroup.setTextSize(14);
		mimGroup.setOnClickListener(new MenuItemM.OnClickListenerM() {
			@Override
			public void onClick(View v) {
				// collegeId and the title text are read at click time, so they follow the latest
				// selection; with no college chosen the name passed is the "选择学校" prompt.
				Intent intent = new Intent(mActivity,GroupListActivity.class);
				intent.putExtra("collegeId", collegeId);
				intent.putExtra("collegeName", tbmTitle.getLeftText());
				startActivity(intent);
			}
		});
		MenuItemM mimActivity = (MenuItemM) mActivity.findViewById(R.id.mim_activity);
		mimActivity.setIconStyle(3);
		mimActivity.setBackground(R.drawable.icon_home_page_activity);
		mimActivity.setText("活动");
		mimActivity.setTextColor(getResources().getColor(R.color.text));
		mimActivity.setTextSize(14);
		mimActivity.setOnClickListener(new MenuItemM.OnClickListenerM() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ActivityListActivity.class);
				intent.putExtra("collegeId", collegeId);
				intent.putExtra("collegeName", tbmTitle.getLeftText());
				startActivity(intent);
			}
		});
		MenuItemM mimApp = (MenuItemM) mActivity.findViewById(R.id.mim_app);
		mimApp.setIconStyle(3);
		mimApp.setBackground(R.drawable.icon_home_page_app);
		mimApp.setText("应用超市");
		mimApp.setTextColor(getResources().getColor(R.color.text));
		mimApp.setTextSize(14);
		mimApp.setOnClickListener(new MenuItemM.OnClickListenerM() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, AppMarketActivity.class));
			}
		});
		MenuItemM mimTryProducts = (MenuItemM) mActivity.findViewById(R.id.mim_try_products);
		mimTryProducts.setIconStyle(3);
		mimTryProducts.setBackground(R.drawable.icon_home_page_products);
		mimTryProducts.setText("商品试用");
		mimTryProducts.setTextColor(getResources().getColor(R.color.text));
		mimTryProducts.setTextSize(14);
		mimTryProducts.setOnClickListener(new MenuItemM.OnClickListenerM() {
			@Override
			public void onClick(View v) {
				// Opens a fixed web page in the shared web screen; it does not depend on the
				// chosen college.
				Intent intent = new Intent(mActivity, UserCenterCommonActivity.class);
				intent.putExtra("PARAM_LOAD_USER_CENTER_URL", "http://app.example:8180/trail/index.page");
				mActivity.startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page tracking under the class's simple name; onPause ends it under the
		// same name so the two calls pair.
		MobclickAgent.onPageStart(HomePageFragment.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HomePageFragment.class.getSimpleName());
	}

}
