/*
 * Shows a paged, pull-to-refresh list of activities for a chosen college, fetched 20 at a time
 * from the group server. getActivityList runs the request on a worker thread and stores the result
 * in paging. On the UI thread it then clears the list for page 1 or appends for later pages, and
 * sends message 1 so handler refreshes the adapter. A null result sends message 0, which only
 * stops the refresh indicator. The college comes from the launching intent and can be changed
 * through SelectCollegeActivity, whose result reloads from page 1. Tapping a row opens that
 * activity's web page in UserCenterCommonActivity.
 */
package com.telmelio.zanzuba.activity.club.activity;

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
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.adapter.MyCollegeActivityAdapter;
import com.telmelio.zanzuba.bean.activity.ActivityInfo;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.widget.SelectCollegeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityListActivity extends BaseActivity 
{

	private TitleBarM										tbmTitle												;// 标题栏
	private PullToRefreshListView							plvActivity												;// 活动列表视图
	
	private MyCollegeActivityAdapter						activityAdapter											;// 数据源适配器
	private List<ActivityInfo> 								activityList 		= 	new ArrayList<ActivityInfo>()		;// 活动列表数据源
	/**
	 * Overwritten by every fetch, including failed ones. A null value makes scrolling to the
	 * bottom show the "no more" toast until a refresh succeeds.
	 */
	private Paging											paging				=	null								;// 分页器
	/**
	 * Passed to every list request; replaced when the college picker returns a choice or a cancel.
	 */
	private String											collegeId			=	""									;// 学校ID
	
	@SuppressLint("HandlerLeak")
	private Handler handler =	new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// 0 means the fetch returned nothing and only ends the refresh; 1 means the list was
			// changed and the adapter must be notified.
			switch(msg.what)
			{
				case 0 :
					plvActivity.onRefreshComplete();		// 刷新完成
					break;
				case 1 :
					notifyListView();
					plvActivity.onRefreshComplete();		// 刷新完成
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_list);
		initView();															//初始化控件
		initData();															//加载数据
	}
	
	/**
	 * 加载数据
	 */
	private void initData()
	{
		Intent intent = getIntent();
		if (intent != null) {
			tbmTitle.setRightText(intent.getStringExtra("collegeName"));	// 设置右侧学校名称
			collegeId	=		intent.getStringExtra("collegeId");			// 获取学校ID
		}
		// Loads the first page of 20 for the college taken from the intent.
		getActivityList(1, 20, collegeId);
	}
		
	/**
	 * 获取活动列表数据
	 * @param pageNo
	 * @param pageSize
	 * @param coId 学校ID
	 */
	private void getActivityList(final int pageNo, final int pageSize, final  String coId)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Any exception is printed and no message is sent.
				try {
					paging		=	GroupServerManager.CreateGroupServerManager()
							.getMyCollegeActivityList(ActivityListActivity.this, coId, pageNo, pageSize, "");
					if (paging == null) {
						handler.sendEmptyMessage(0);
					} else {
						// The list is changed on the UI thread because the adapter reads the same
						// list there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Page 1 means a refresh or a college change, so old rows are
								// dropped; later pages add to the end.
								if (pageNo == 1) {
									activityList.clear();
								}
								activityList.addAll(Arrays.asList((ActivityInfo[]) paging.getList()));
								// Sent after the rows are added, so the adapter is notified of
								// data already in place.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only results for request 2, the college picker opened by the right title button, are
		// acted on. Both outcomes reload from page 1.
		switch(resultCode)
		{
			case 2004 ://选择学校
				if (requestCode == 2) {
					collegeId	=	data.getStringExtra("collegeId");
					String collegeName	=	data.getStringExtra("collegeName");
					tbmTitle.setRightText(collegeName);
					tbmTitle.setRightMaxEms(7);
					getActivityList(1, 20, collegeId);					
				}
				break;
			case 2005 ://取消学校搜索
				if (requestCode == 2) {
					collegeId	=	"";
					tbmTitle.setRightText("选择学校");
					getActivityList(1, 20, collegeId);
				}
				break;
		}
	}
	
	/**
	 * 通知数据源变动
	 */
	private void notifyListView()
	{
		activityAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		//标题栏
		tbmTitle=(TitleBarM)findViewById(R.id.tbm_activity_list);
		tbmTitle.setTitleText("活动列表");										// 设置标题栏标题
		tbmTitle.setBackColor(this.getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);											// 设置标题栏左边可见性
		tbmTitle.setLeftText("首页");
		tbmTitle.setLeftTextColor(this.getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(this.getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		
		tbmTitle.setRightVisible(false);
		tbmTitle.setRightMaxEms(7);												// 设置标题栏右边文字最大宽度
		// 右侧按钮回调事件
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			@Override
			public void onClick(View v) {
				// 点击选择学校
				Intent intent = new Intent(ActivityListActivity.this, SelectCollegeActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		tbmTitle.setTitleVisible(true);										// 设置标题栏标题可见性
		tbmTitle.setTitleTextSize(20.0F);										// 设置标题字体大小
		tbmTitle.setTitlePosition(1);											// 设置居左，中，右
		
		// 左侧按钮回调事件
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				//返回
				ActivityListActivity.this.finish();
			}
		});
		
		//活动列表控件
		plvActivity=(PullToRefreshListView) findViewById(R.id.plv_activity);
		activityAdapter =	new MyCollegeActivityAdapter(this, R.layout.item_my_college_activity, activityList);
		plvActivity.setAdapter(activityAdapter);
		
		//活动列表条目点击
		plvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent (ActivityListActivity.this, UserCenterCommonActivity.class);
				// position - 1 skips the list's header row; the URL is built from the activity id.
				String url = "http://student.campus.example:8180/act/view/" + activityList.get(position -1).getActivityId() + ".page";
				intent.putExtra("PARAM_LOAD_USER_CENTER_URL", url);
				startActivity(intent);
			}
		});
		
		//下拉刷新事件
		plvActivity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getActivityList(1, 20, collegeId);
			}
		});
		
		//上拉加载
		plvActivity.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The next page reuses the page size the server returned, rather than a fixed 20.
				if (paging != null && paging.getHasNextPage()) {
					getActivityList(paging.getNextPage(), paging.getPageSize(), collegeId);
				}else {
					ToastM.showShort(ActivityListActivity.this, "没有更多信息了,请下拉刷新试试~~~");
				}
			}
		});
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Analytics page start and resume, paired with the end calls in onPause.
		MobclickAgent.onPageStart(ActivityListActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ActivityListActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	
}
