/*
 * Shows the user's pending friend and group applications and opens the matching detail screen for
 * a tapped row. onCreate builds the views, starts a background thread that fetches the raw list
 * from the server, and shows the loading dialog. The thread posts the reply string to the handler
 * as message 1. The handler parses the reply into one map per row through ImManager and binds it
 * to the list. Row taps read those same maps by position, so the list and the adapter must stay in
 * step.
 */
package com.telmelio.zanzuba.activity.club.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmelio.controls.TitleBarM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.adapter.NewFriendListAdapter;
import com.telmelio.zanzuba.manager.ImManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TitleBarM tbmTitle;
	private ListView lvNewFriend;
	/**
	 * Holds one map per row. The handler replaces it wholesale, and onItemClick indexes it by the
	 * clicked position.
	 */
	private List<HashMap<String,String>> newFriendList = new ArrayList<HashMap<String,String>>();
	private NewFriendListAdapter adapter;
	
	/**
	 * 获取新朋友列表
	 */
	private Runnable rnGetNewFriendList = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on a worker thread because it is a blocking server call; only the handler
				// touches the views.
				String result = ImServerManager.CreateImServerManager().getNewFriendList(NewFriendActivity.this);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Dismissing in finally closes the dialog even when the fetch throws; in that case
				// no message is sent and the list stays empty.
				loading.dismiss();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://获取新朋友列表
				String result = msg.obj.toString();
				newFriendList = ImManager.getNewFriendList(result);
				// A new adapter is built on each reply instead of updating the old one, so it
				// always wraps the current newFriendList.
				adapter = new NewFriendListAdapter(NewFriendActivity.this, R.layout.item_new_friend, newFriendList);
				lvNewFriend.setAdapter(adapter);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		initView();
		
		new Thread(rnGetNewFriendList).start();
		
		loading.showDialog();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The "applyType" value picks the target screen: "groupme" opens the group, and anything
		// else opens a user's contact detail.
		String applyType = newFriendList.get(position).get("applyType");
		if (applyType.equals("groupme")) {//我的群申请
			Intent intent = new Intent(this, GroupInfoActivity.class);
			intent.putExtra("groupId", newFriendList.get(position).get("applyId"));
			intent.putExtra("groupName", newFriendList.get(position).get("applyTitle"));
			startActivity(intent);
		}else if(applyType.equals("groupother")){//其他人的群申请
			// applyStatus must be numeric; a non-numeric value throws NumberFormatException before
			// the screen opens.
			int status = Integer.parseInt(newFriendList.get(position).get("applyStatus"));
			Intent intent = new Intent(this, ContactInfoDetailActivity.class);
			// For "groupother" rows applyId is comma-separated and only the first part is taken as
			// the user id, e.g. "12,34" gives "12".
			intent.putExtra("userId", newFriendList.get(position).get("applyId").split(",")[0]);
			intent.putExtra("DETAIL_TYPE", status);
			startActivity(intent);
		}else {//好友申请
			int status = Integer.parseInt(newFriendList.get(position).get("applyStatus"));
			Intent intent = new Intent(this, ContactInfoDetailActivity.class);
			intent.putExtra("userId", newFriendList.get(position).get("applyId"));
			intent.putExtra("DETAIL_TYPE", status);
			startActivity(intent);
		}
	}
	
	private void initView() {
		//标题栏
		tbmTitle = (TitleBarM)findViewById(R.id.tbm_new_friend);
		tbmTitle.setTitleText("验证消息");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("返回");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//新朋友列表
		lvNewFriend = (ListView)findViewById(R.id.ll_new_friend);
		lvNewFriend.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart/onResume here pair with onPageEnd/onPause below so analytics records time on
		// this page.
		MobclickAgent.onPageStart(NewFriendActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(NewFriendActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	
}
