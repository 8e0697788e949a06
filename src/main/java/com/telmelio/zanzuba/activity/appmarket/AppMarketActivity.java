/*
 * Shows the app market as a paged, pull-to-refresh list and keeps each row's download and install
 * state current. initData and nextPage fetch pages of 15 on background threads and store the
 * result in pd. They then post a message to handler, which on the main thread replaces or extends
 * dataList and refreshes the adapter. Download state comes from broadcasts received while the
 * activity is resumed, and from the details screen through onActivityResult. When a system
 * download completes, the matching row is reset and a download record is sent to the server.
 */
package com.telmelio.zanzuba.activity.appmarket;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.telmelio.zanzuba.adapter.AppMarketAdapter;
import com.telmelio.zanzuba.bean.appmarket.AppInfos;
import com.telmelio.zanzuba.model.AppMarketServerManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用超市
 */
public class AppMarketActivity extends BaseActivity {

	/**
	 * Codes the fetch threads post to handler: 100 replaces the list with the first page, 101
	 * appends the next page, and 110 shows a failure toast.
	 */
	private final static int HANDLE_SUCCESS_APPLIST = 100;
	private final static int HANDLE_SUCCESS_NEXTPAGE = 101;
	private final static int HANDLE_ERROR = 110;
	/**
	 * Used as the request code when opening the details screen, and checked as the result code in
	 * onActivityResult.
	 */
	private final static int ACTIVITY_RESULT_CODE = 202;

	private TitleBarM tbmTitle; // 标题栏
	private PullToRefreshListView appListView;
	private AppMarketAdapter appMarketAdapter;
	/**
	 * The last page fetched, written by worker threads and read on the main thread. It is null
	 * before the first load and stays null after a failed first load.
	 */
	private Paging pd;

	/**
	 * The adapter holds this same list, so rows change only through it followed by
	 * notifyDataSetChanged.
	 */
	private List<AppInfos> dataList = new ArrayList<AppInfos>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the dialog, so each showDialog in initData or nextPage is
			// closed by the single message its thread posts.
			loading.dismiss();
			switch (msg.what) {
			case HANDLE_SUCCESS_APPLIST:
				dataList.clear();
				// The first page replaces everything shown; getList() is cast to AppInfos[].
				dataList.addAll(Arrays.asList((AppInfos[]) pd.getList()));
				appMarketAdapter.notifyDataSetChanged();
				break;
			case HANDLE_SUCCESS_NEXTPAGE:
				dataList.addAll(Arrays.asList((AppInfos[]) pd.getList()));
				appMarketAdapter.notifyDataSetChanged();
				break;
			case HANDLE_ERROR:
				ToastM.showLong(AppMarketActivity.this, "加载失败，请重试");
				break;
			}

			// Stops the pull-to-refresh indicator on success and on failure.
			appListView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_market);

		initView();
		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AppMarketActivity.class.getSimpleName());
		MobclickAgent.onResume(this);

		// Registration here pairs with unregisterReceiver in onPause; unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		registerDownloadBoradcastReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AppMarketActivity.class.getSimpleName());
		MobclickAgent.onPause(this);

		unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results returned with code 202 are handled; their extras are read for appId,
		// downloadId and installStatus.
		switch (resultCode) {
		case ACTIVITY_RESULT_CODE:
			Bundle b = data.getExtras();
			String appId = b.getString("appId");
			long downloadId = b.getLong("downloadId");
			int installStatus = b.getInt("installStatus");

			// Every row with a matching appId is updated, and the adapter is notified for each
			// match.
			for (AppInfos ai : dataList) {
				if (ai.getAppId().equals(appId)) {
					ai.setDownloadId(downloadId);
					ai.setInstall(installStatus);
					appMarketAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_app_market);
		tbmTitle.setTitleText("应用超市");
		tbmTitle.setBackColor(this.getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("返回");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);

		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20.0F);
		tbmTitle.setTitlePosition(1);// 居中

		tbmTitle.setRightVisible(false);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		appListView = (PullToRefreshListView) findViewById(R.id.plv_app_market);
		appMarketAdapter = new AppMarketAdapter(this, R.layout.item_app_market, dataList);
		appListView.setAdapter(appMarketAdapter);

		// 点击列表项
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(AppMarketActivity.this, AppDetailsActivity.class);
				Bundle bd = new Bundle();
				// position - 1 skips the list's header row, so tapping the first app gives
				// position 1 and index 0.
				bd.putSerializable("AppInfos", dataList.get(position - 1));
				it.putExtras(bd);
				AppMarketActivity.this.startActivityForResult(it, ACTIVITY_RESULT_CODE);
			}
		});

		// 下拉刷新事件
		appListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});

		// 滑到底部时加载下一页
		appListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// If pd is null, reaching the bottom retries the first page; otherwise it loads
				// more only while the server reports a next page.
				if (pd == null) {
					initData();
				} else if (pd.getHasNextPage()) {
					nextPage();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		loading.showDialog();
		new Thread() {
			@Override
			public void run() {
				AppMarketServerManager marketServerManager = AppMarketServerManager.CreateAppMarketServerManager();
				// Requests page 1 with 15 items. A null result counts as failure and leaves pd
				// null, so the next scroll to the bottom retries.
				pd = marketServerManager.getAppList(AppMarketActivity.this, 1, 15, "");
				if (pd == null) {
					handler.sendEmptyMessage(HANDLE_ERROR);
				} else {
					handler.sendEmptyMessage(HANDLE_SUCCESS_APPLIST);
				}
			}
		}.start();
	}

	/**
	 * 下一页
	 */
	private void nextPage() {
		loading.showDialog();
		new Thread() {
			@Override
			public void run() {
				AppMarketServerManager marketServerManager = AppMarketServerManager.CreateAppMarketServerManager();
				// pd is replaced only when the request succeeds, so after a failure the same next
				// page can be requested again.
				Paging next = marketServerManager.getAppList(AppMarketActivity.this, pd.getNextPage(), 15, "");
				if (next == null) {
					handler.sendEmptyMessage(HANDLE_ERROR);
				} else {
					pd = next;
					handler.sendEmptyMessage(HANDLE_SUCCESS_NEXTPAGE);
				}
			}
		}.start();
	}

	/**
	 * Reports a finished download of appId to the server on its own thread; any exception is
	 * printed and otherwise ignored.
	 */
	private void addDownloadRecord(final String appId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AppMarketServerManager.CreateAppMarketServerManager().addDownloadRecord(AppMarketActivity.this,
							appId, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Start and cancel broadcasts carry the row position; completion carries the DownloadManager
	 * id, which is matched against ids stored at start.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			// getInt gives 0 if the extra is absent; the bounds checks below drop positions
			// outside dataList.
			int position = bundle.getInt("position");

			if (intent.getAction().equals("ACTION_APP_DOWNLOAD_START")) {
				if (position < 0 || position >= dataList.size()) {
					return;
				}
				dataList.get(position).setInstall(2); // 下载中
				long downloadId = bundle.getLong("downloadId");
				// Stores the id so the completion broadcast can find this row again.
				dataList.get(position).setDownloadId(downloadId);

			} else if (intent.getAction().equals("ACTION_APP_DOWNLOAD_CANCEL")) {
				if (position < 0 || position >= dataList.size()) {
					return;
				}
				dataList.get(position).setInstall(0); // 可下载，取消下载状态
			} else if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// The value is -1 if the extra is missing. Only the first row with an equal stored
				// id is reset and reported.
				long myDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				for (AppInfos ai : dataList) {
					if (ai.getDownloadId() == myDownLoadId) {
						ai.setInstall(0);
						addDownloadRecord(ai.getAppId());
						break;
					}
				}

				appMarketAdapter.notifyDataSetChanged();
				// Returns early so the shared notify call below does not run a second time.
				return;
			}

			appMarketAdapter.notifyDataSetChanged();

		}

	};

	/**
	 * Called from onResume, so the receiver listens for the two custom actions and system download
	 * completion only while resumed.
	 */
	public void registerDownloadBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_APP_DOWNLOAD_START");
		myIntentFilter.addAction("ACTION_APP_DOWNLOAD_CANCEL");
		myIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// 注册广播
		registerReceiver(downloadReceiver, myIntentFilter);
	}

}
