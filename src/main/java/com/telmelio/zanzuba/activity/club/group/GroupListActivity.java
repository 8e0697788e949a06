/*
 * Lists a college's groups in a pull-to-refresh list, twenty per page, and opens GroupInfoActivity
 * for a tapped group. getGroupList fetches a page on a worker thread, merges it into groupList on
 * the main thread, and signals handler to refresh the adapter and end the refresh indicator.
 * paging holds the last successful response, which the last-item listener uses to ask for the next
 * page. The right title button opens a college picker; its result changes collegeId and reloads
 * from page 1.
 */
package com.telmelio.zanzuba.activity.club.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.Paging;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.adapter.MyCollegeGroupAdapter;
import com.telmelio.zanzuba.bean.group.Group;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.widget.SelectCollegeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 社团列表页面
 */
public class GroupListActivity extends BaseActivity {

	private TitleBarM tbmTitle;
	private PullToRefreshListView plvGroup;

	private MyCollegeGroupAdapter groupAdapter;
	/**
	 * The adapter reads this list directly. It is only changed on the main thread, inside
	 * getGroupList's runOnUiThread block.
	 */
	private List<Group> groupList = new ArrayList<Group>();

	/**
	 * Written by the worker thread after each fetch. A fetch that returns null writes null here.
	 */
	private Paging paging = null;
	/**
	 * An empty string means no college filter, as set when the picker returns 2005.
	 */
	private String collegeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);

		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			tbmTitle.setRightText(intent.getStringExtra("collegeName"));
			collegeId = intent.getStringExtra("collegeId");
		}
		// Loads the first page of 20. collegeId is null if the extra is absent.
		getGroupList(1, 20, collegeId);
	}

	private void getGroupList(final int pageNo, final int pageSize,
			final String collegeId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					paging = GroupServerManager.CreateGroupServerManager()
							.getMyCollegeGroupList(GroupListActivity.this,
									collegeId, pageNo, pageSize, "");
					// A null result only stops the refresh indicator and leaves the list
					// unchanged.
					if (null == paging) {
						handler.sendEmptyMessage(0);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Page 1 replaces the list, so a pull-refresh or a college change
								// starts over; later pages append. For example, page 2 of size 20
								// adds up to 20 items after the first 20.
								if (1 == pageNo) {
									groupList.clear();
								}
								groupList.addAll(Arrays.asList((Group[]) paging.getList()));
								handler.sendEmptyMessage(1);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both cases need requestCode 2, the college picker started from the right title button.
		switch (resultCode) {
		// 2004 carries the chosen collegeId and collegeName, and the list reloads from page 1 for
		// that college.
		case 2004:
			if (requestCode == 2) {
				collegeId = data.getStringExtra("collegeId");
				String collegeName = data.getStringExtra("collegeName");
				tbmTitle.setRightText(collegeName);
				tbmTitle.setRightMaxEms(7);
				getGroupList(1, 20, collegeId);
			}
			break;
		// 2005 clears the filter, resets the title text, and reloads every group from page 1.
		case 2005:
			if (requestCode == 2) {
				collegeId = "";
				tbmTitle.setRightText("选择学校");
				getGroupList(1, 20, collegeId);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示没有符合的数据
				plvGroup.onRefreshComplete();
				break;
			case 1:// 显示符合条件的数据
				notifyListView();
				plvGroup.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Called only from handler's message 1, after groupList has been updated on the main thread.
	 */
	private void notifyListView() {
		groupAdapter.notifyDataSetChanged();
	}

	private void initView() {
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_group_list);
		tbmTitle.setTitleText("社团列表");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("首页");
		tbmTitle.setLeftTextColor(getResources().getColor(
				android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(
				R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setRightVisible(false);
		tbmTitle.setRightMaxEms(7);
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupListActivity.this,
						SelectCollegeActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		plvGroup = (PullToRefreshListView) findViewById(R.id.plv_group);
		groupAdapter = new MyCollegeGroupAdapter(this,
				R.layout.item_my_college_group, groupList);
		plvGroup.setAdapter(groupAdapter);
		plvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroupListActivity.this,
						GroupInfoActivity.class);
				// groupList is read at position - 1, so list position 1 maps to the first group.
				intent.putExtra("groupId", groupList.get(position - 1)
						.getGroupId());
				intent.putExtra("groupName", groupList.get(position - 1)
						.getGroupName());
				startActivity(intent);
			}
		});
		plvGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads page 1, replacing the list.
				getGroupList(1, 20, collegeId);
			}
		});
		plvGroup.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// paging is null until a page has loaded successfully
				if (paging != null && paging.getHasNextPage()) {
					// Requests the next page number with the page size reported by the last
					// response.
					getGroupList(paging.getNextPage(), paging.getPageSize(),
							collegeId);
				} else {
					// Shown when no page has loaded yet or the last response reported no next
					// page.
					ToastM.showShort(GroupListActivity.this, "没有更多信息了,请下拉刷新试试~~~");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(GroupListActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(GroupListActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
