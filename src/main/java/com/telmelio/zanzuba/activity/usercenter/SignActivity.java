/*
 * Shows a grid of sign-in cells for the current month and lets the user sign in from the title
 * bar's right button. On create, the adapter is bound to signList. A worker thread then fetches
 * the records and passes them to the UI thread, which either fills signList from the parsed
 * records or builds a blank month. Each change to signList is followed by message 1 to the
 * handler, which refreshes the adapter.
 */
package com.telmelio.zanzuba.activity.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.DateM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.adapter.SignAdapter;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignActivity extends BaseActivity {

	/**
	 * 签到列表
	 */
	private List<HashMap<String, String>> signList = new ArrayList<HashMap<String, String>>();

	private SignAdapter signAdapter;

	/**
	 * 签到表格中本月日期前的偏移量
	 */
	private int currentWeek = DateM.getWeekOne();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				signAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		// initView must run before initData, because the handler's message 1 dereferences
		// signAdapter, which initView creates.
		initView();

		initData();
	}

	private void initData() {
		getSignRecordList();
	}

	/**
	 * 获取签到列表
	 */
	private void getSignRecordList() {
		loading.showDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String signInfo = LoginServerManager.CreateLoginServerManeger().getSignRecordList(SignActivity.this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Stripping the brackets lets a reply of just "[]" count as having no
							// records.
							if (!TextUtils.isEmpty(signInfo.replace("[", "").replace("]", ""))) {
								signList.clear();
								List<HashMap<String, String>> signListTemp = LoginManager.getSignRecordList(signInfo);
								signList.addAll(signListTemp);
								handler.sendEmptyMessage(1);
							} else {
								// 无签到记录时按本月日期生成空表格
								signList.clear();
								int currentMonthDays = DateM.getCurrentMonthDay();
								// This local shadows the field of the same name.
								int currentWeek = DateM.getWeekOne();
								// Cell layout: seven cells flagged "-100", then currentWeek cells
								// flagged "-1", then one "0" cell per day of the month. For
								// example, 30 days with currentWeek 3 gives 40 cells, at indices
								// 0–6, 7–9 and 10–39.
								for (int i = 0; i < currentMonthDays + currentWeek + 7; i++) {
									HashMap<String, String> hm = new HashMap<String, String>();
									if (i < 7) {
										hm.put("signFlag", "-100");
									} else if (i < currentWeek + 7) {
										hm.put("signFlag", "-1");
									} else {
										hm.put("signFlag", "0");
									}
									signList.add(hm);
								}
								handler.sendEmptyMessage(1);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					loading.dismiss();
				}
			}
		}).start();
	}

	private void sign() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoginServerManager.CreateLoginServerManeger().sign(SignActivity.this);
					// The index skips the seven leading cells and the offset. With currentWeek 3,
					// a getNowDate() of 1 gives 3 + 6 + 1 = 10, the first day cell in the layout
					// built above. The flag is set only when the server call returns without
					// throwing.
					signList.get(currentWeek + 6 + DateM.getNowDate()).put("signFlag", "1");
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 头部
		TitleBarM tbmTitle = (TitleBarM) findViewById(R.id.tbm_sign);
		tbmTitle.setTitleText("签到记录");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("返回");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightBackImage(R.drawable.icon_sign);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			@Override
			public void onClick(View v) {
				sign();
			}
		});

		GridView dvSign = (GridView) findViewById(R.id.gv_sign);
		signAdapter = new SignAdapter(this, R.layout.item_sign, signList);
		dvSign.setAdapter(signAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here pair with the page end and pause calls in onPause.
		MobclickAgent.onPageStart(SignActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SignActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
