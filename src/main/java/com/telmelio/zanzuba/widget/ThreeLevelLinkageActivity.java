/*
 * Lets the user pick a college through three side-by-side lists (provinces, then the cities of the
 * picked province, then the colleges of the picked city) and returns the pick to the caller. Each
 * level's JSON is looked up first in SharedPreferences, under "cityKey" for provinces and under
 * the parent's id for cities and colleges. On a miss, a Runnable on a new thread fetches it
 * through GroupServerManager and posts it to the handler, which caches it and fills the list.
 * Picking or unpicking a row clears every level below it, so a lower list never shows children of
 * another parent.
 */
package com.telmelio.zanzuba.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.AdapterM;
import com.telmelio.tools.ToastM;
import com.telmelio.tools.ViewHolderM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.manager.GroupManager;
import com.telmelio.zanzuba.model.GroupServerManager;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThreeLevelLinkageActivity extends Activity {

	/**
	 * TitleBarContent参数字符串名称
	 */
	public static final String PARAM_TITLE_BAR_CONTENT = "titleBarContent";
	private TitleBarM tbmTitle;

	private ListView lvFirst;
	private ListView lvSecond;
	private ListView lvThird;

	/**
	 * Each adapter is built over the matching list below. The lists are only cleared and refilled,
	 * never reassigned, and each change is followed by notifyDataSetChanged on that adapter.
	 */
	private AdapterM<HashMap<String, String>> firstAdapter;
	private AdapterM<HashMap<String, String>> secondAdapter;
	private AdapterM<HashMap<String, String>> thirdAdapter;

	private List<HashMap<String, String>> firstList = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> secondList = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> thirdList = new ArrayList<HashMap<String, String>>();

	/**
	 * Ids of the current picks, empty until a row is clicked. collegeId and collegeName are set
	 * only by clicks in the third list and are what the confirm button returns.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String collegeId = "";
	private String collegeName = "";

	/**
	 * A value of -1 means nothing is picked at that level. The adapters compare each row's
	 * position with these values to draw the picked row in mainColor, and the handler checks them
	 * before showing a late reply.
	 */
	private int firstClickPosition = -1;
	private int secondClickPosition = -1;
	private int thirdClickPosition = -1;

	/**
	 * Started from initData on a worker thread when no province JSON is cached. It posts what=1
	 * with the raw JSON string as obj.
	 */
	Runnable rnGetProvinceList = new Runnable() {
		@Override
		public void run() {
			try {
				String json = GroupServerManager.CreateGroupServerManager()
						.getProvinceList(ThreeLevelLinkageActivity.this);
				if (!TextUtils.isEmpty(json) || json.equals("[]")) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Runnable rnGetCityList = new Runnable() {
		@Override
		public void run() {
			try {
				// The id is copied before the network call so that the reply is tagged with the
				// province it was asked for. If the user picks another province while this call
				// runs, provinceId moves on and handler case 2 still caches the reply under the
				// old id but does not show it.
				String id = provinceId;
				String json = GroupServerManager.CreateGroupServerManager()
						.getCityList(ThreeLevelLinkageActivity.this,
								id);
				if (!TextUtils.isEmpty(json) || json.equals("[]")) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = new String[] { id, json };
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same pattern one level down: the reply is posted as what=3 with {cityId asked for, json}.
	 */
	Runnable rnGetCollegeList = new Runnable() {
		@Override
		public void run() {
			try {
				String id = cityId;
				String json = GroupServerManager.CreateGroupServerManager()
						.getCollegeList(ThreeLevelLinkageActivity.this, id);
				if (!TextUtils.isEmpty(json) || json.equals("[]")) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = new String[] { id, json };
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. That is why the worker threads hand their results over here
	 * instead of touching the lists or adapters themselves.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json;
			String[] reply;
			switch (msg.what) {
			case 1:
				json = msg.obj.toString();
				// Caching under "cityKey" lets initData fill the province list from storage on
				// later launches without a network call.
				SharePreferencesUtils.put(ThreeLevelLinkageActivity.this,
						"cityKey", json);
				getFirstList(json);
				break;

			case 2:
				// msg.obj is {provinceId asked for, reply}; it is shown only while that province is
				// still picked.
				reply = (String[]) msg.obj;
				SharePreferencesUtils.put(ThreeLevelLinkageActivity.this,
						reply[0], reply[1]);
				if (firstClickPosition != -1 && reply[0].equals(provinceId)) {
					getSecondList(reply[1]);
				}
				break;

			case 3:
				reply = (String[]) msg.obj;
				SharePreferencesUtils.put(ThreeLevelLinkageActivity.this,
						reply[0], reply[1]);
				// The reply is dropped when no city is picked or another city has been picked
				// since the request. For example, picking city A and then city B before A's reply
				// lands caches A's colleges but leaves B's list alone.
				if (secondClickPosition != -1 && reply[0].equals(cityId)) {
					getThirdList(reply[1]);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_level_linkage);
		initView();
		initData();
	}

	/**
	 * The title override is optional; without the extra, the "选择" title set in initView stays.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			String titleBarContent = intent
					.getStringExtra(ThreeLevelLinkageActivity.PARAM_TITLE_BAR_CONTENT);
			if (!TextUtils.isEmpty(titleBarContent)) {
				tbmTitle.setTitleText(titleBarContent);
			}

			String json = SharePreferencesUtils.get(ThreeLevelLinkageActivity.this,
					"cityKey", "").toString();
			// An empty or "[]" cached value counts as a miss, so an empty list is fetched again
			// instead of being shown.
			if (TextUtils.isEmpty(json) || json.equals("[]")) {
				new Thread(rnGetProvinceList).start();
			} else {
				getFirstList(json);
			}
		}
	}

	private void getFirstList(String json) {
		firstList.clear();
		firstList.addAll(GroupManager.getProvinceList(json));
		firstAdapter.notifyDataSetChanged();
	}

	/**
	 * A new city list invalidates both the old city pick position and any colleges shown, so both
	 * are reset here.
	 */
	private void getSecondList(String json) {
		secondList.clear();
		secondClickPosition = -1;
		secondList.addAll(GroupManager.getCityList(json));
		secondAdapter.notifyDataSetChanged();
		clearThirdList();
	}

	private void getThirdList(String json) {
		thirdList.clear();
		thirdClickPosition = -1;
		thirdList.addAll(GroupManager.getCollegeList(json));
		thirdAdapter.notifyDataSetChanged();
	}

	/**
	 * Clearing cascades: emptying the city list also empties the college list.
	 */
	private void clearSecondList() {
		secondList.clear();
		secondClickPosition = -1;
		secondAdapter.notifyDataSetChanged();
		clearThirdList();
	}

	private void clearThirdList() {
		thirdList.clear();
		thirdClickPosition = -1;
		thirdAdapter.notifyDataSetChanged();
	}

	private void initView() {
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_three_level);
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("取消");
		tbmTitle
				.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(
				R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightText("确定");
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setTitleText("选择");

		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			@Override
			public void onClick(View v) {
				// Confirming needs a picked college row and a non-empty collegeId; otherwise a
				// toast asks the user to choose a school and the activity stays open.
				if (thirdClickPosition != -1
						&& (!TextUtils.isEmpty(collegeId))) {
					Intent data = new Intent();
					data.putExtra("provinceId", provinceId);
					data.putExtra("cityId", cityId);
					data.putExtra("collegeId", collegeId);
					data.putExtra("collegeName", collegeName);
					// The caller matches on result code 2003 and the extra keys below.
					setResult(2003, data);
					finish();
				} else {
					ToastM.showShort(ThreeLevelLinkageActivity.this, "请选择学校");
				}
			}
		});

		firstAdapter = new AdapterM<HashMap<String, String>>(this,
				R.layout.item_three_level_linkage, firstList) {
			@Override
			public void convert(ViewHolderM holder, HashMap<String, String> item) {
				TextView tv_name = holder.getView(R.id.tv_name);
				tv_name.setText(item.get("areaName"));
				tv_name.setTextSize(14.0f);
				// The default color is set on every bind, so only the row whose position equals
				// firstClickPosition ends up in mainColor.
				tv_name.setTextColor(getResources().getColor(R.color.text));
				if (holder.getPosition() == firstClickPosition) {
					tv_name.setTextColor(getResources().getColor(
							R.color.mainColor));
				}
			}
		};

		secondAdapter = new AdapterM<HashMap<String, String>>(this,
				R.layout.item_three_level_linkage, secondList) {
			@Override
			public void convert(ViewHolderM holder, HashMap<String, String> item) {
				TextView tv_name = holder.getView(R.id.tv_name);
				tv_name.setText(item.get("areaName"));
				tv_name.setTextSize(14.0f);
				tv_name.setTextColor(getResources().getColor(R.color.text));
				if (holder.getPosition() == secondClickPosition) {
					tv_name.setTextColor(getResources().getColor(
							R.color.mainColor));
				}
			}
		};

		thirdAdapter = new AdapterM<HashMap<String, String>>(this,
				R.layout.item_three_level_linkage, thirdList) {
			@Override
			public void convert(ViewHolderM holder, HashMap<String, String> item) {
				TextView tv_name = holder.getView(R.id.tv_name);
				// College rows are keyed by "collegeName", not by "areaName" as in the two area
				// lists.
				tv_name.setText(item.get("collegeName"));
				tv_name.setTextColor(getResources().getColor(R.color.text));
				if (holder.getPosition() == thirdClickPosition) {
					tv_name.setTextColor(getResources().getColor(
							R.color.mainColor));
				}
			}
		};

		lvFirst = (ListView) findViewById(R.id.lv_first);
		lvFirst.setAdapter(firstAdapter);
		lvFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Clicking a new province highlights it and loads its cities from cache or
				// network. Clicking the picked province again unpicks it and empties the city and
				// college lists.
				if (position != firstClickPosition) {
					firstClickPosition = position;
					firstAdapter.notifyDataSetChanged();
					provinceId = firstList.get(position).get("areaId");
					String tempJson = SharePreferencesUtils.get(
							ThreeLevelLinkageActivity.this, provinceId, "")
							.toString();
					if (TextUtils.isEmpty(tempJson) || tempJson.equals("[]")) {
						// The city list is emptied before fetching, so the previous province's
						// cities are not shown while the request runs.
						clearSecondList();
						new Thread(rnGetCityList).start();
					} else {
						getSecondList(tempJson);
					}
				} else {
					firstClickPosition = -1;
					firstAdapter.notifyDataSetChanged();
					clearSecondList();
				}
			}
		});

		lvSecond = (ListView) findViewById(R.id.lv_second);
		lvSecond.setAdapter(secondAdapter);
		lvSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Same toggle rule as the province list, applied to cities and their colleges.
				if (position != secondClickPosition) {
					secondClickPosition = position;
					secondAdapter.notifyDataSetChanged();
					cityId = secondList.get(position).get("areaId");
					String tempJson = SharePreferencesUtils.get(
							ThreeLevelLinkageActivity.this, cityId, "")
							.toString();
					if (TextUtils.isEmpty(tempJson) || tempJson.equals("[]")) {
						clearThirdList();
						new Thread(rnGetCollegeList).start();
					} else {
						getThirdList(tempJson);
					}
				} else {
					secondClickPosition = -1;
					secondAdapter.notifyDataSetChanged();
					clearThirdList();
				}
			}
		});

		lvThird = (ListView) findViewById(R.id.lv_third);
		lvThird.setAdapter(thirdAdapter);
		lvThird.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				// Unlike the upper lists, clicking the already picked college keeps it picked. The
				// id and name are re-read on every click, so they always match the last row
				// clicked.
				if (position != thirdClickPosition) {
					thirdClickPosition = position;
				}
				thirdAdapter.notifyDataSetChanged();
				collegeId = thirdList.get(position).get("collegeId");
				collegeName = thirdList.get(position).get("collegeName");
			}
		});
	}
}
