/*
 * Searches for friends or groups by typed text and opens the matching profile. Tapping the search
 * bar swaps the first panel for a second one that is built once on demand. Tapping the row that
 * echoes the input starts a background thread that queries the server and posts the raw reply to
 * the handler. On the main thread the handler parses the reply into the shared searchResult list
 * that the adapter displays. The "type" extra chosen by the caller is sent with each query and
 * hides the phone-contact entry for group searches.
 */
package com.telmelio.zanzuba.activity.club.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelio.controls.ButtonM;
import com.telmelio.controls.LoginInfoM;
import com.telmelio.controls.MessageItemM;
import com.telmelio.controls.RelativeLayoutM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.adapter.SearchFriendResultAdapter;
import com.telmelio.zanzuba.manager.ImManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TitleBarM tbmTitle;
	private RelativeLayout rlSearchMain;
	private RelativeLayout rlSearchButton;
	private MessageItemM mimPhoneContact;
	private TextView tvSearchLable;

	private RelativeLayout rlSearchSecond;
	private LoginInfoM lmSearch;
	private ButtonM btmSearchCancel;

	private RelativeLayoutM rlmSearch;
	private TextView tvSearchContent;
	private TextView tvSearchResultNone;
	private ListView lvSearchResult;

	private SearchFriendResultAdapter adapter;

	/**
	 * Backs the result adapter directly, so the handler changes this same list in place and then
	 * notifies the adapter instead of replacing it.
	 */
	private List<HashMap<String, String>> searchResult = new ArrayList<HashMap<String, String>>();

	private static final String TYPE_FOR_FRIEND = "friend";
	private static final String TYPE_FOR_GROUP = "group";

	/**
	 * Sent as the search type. It starts as "friend" but is overwritten by the intent extra in
	 * initData, even when that extra is absent.
	 */
	private String type_add = TYPE_FOR_FRIEND;

	/**
	 * An intent-supplied label reused as the search box hint. It stays empty when no extra is
	 * given, in which case the default string resource is used.
	 */
	private String hintText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			String titleText = intent.getStringExtra("titleText");
			if (!TextUtils.isEmpty(titleText))
				tbmTitle.setTitleText(titleText);
			type_add = intent.getStringExtra("type");
			hintText = intent.getStringExtra("hintText");
			if (!TextUtils.isEmpty(hintText)) {
				tvSearchLable.setText(hintText);
			}
		}
		// Comparing from the constant side means a null type extra simply leaves the contact item
		// visible.
		if (TYPE_FOR_GROUP.equals(type_add))
			mimPhoneContact.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Second-panel views are looked up only here, so the search row and result list exist
		// before the rlm_search case can run.
		case R.id.rl_search:
			rlSearchMain.setVisibility(View.GONE);
			initViewSearch();
			rlSearchSecond.setVisibility(View.VISIBLE);
			break;
		case R.id.rlm_search:
			// The query runs off the main thread. The thread's finally block dismisses this dialog
			// on both success and failure.
			new Thread(rnSearchFriend).start();
			loading.showDialog();
		}

	}

	private void initView() {
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_add_friend);
		tbmTitle.setTitleText("添加赞友");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("社团");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20);
		// Applies the caller's title text from initData afterwards, replacing the default title
		// set here.
		tbmTitle.setTitlePosition(1);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rlSearchMain = (RelativeLayout) findViewById(R.id.rl_search_main);
		rlSearchButton = (RelativeLayout) findViewById(R.id.rl_search);
		tvSearchLable = (TextView) findViewById(R.id.tv_search_label);
		rlSearchButton.setOnClickListener(this);

		mimPhoneContact = (MessageItemM) findViewById(R.id.mim_phone_contact);
		mimPhoneContact.setImageResourceIcon(R.drawable.icon_phone_contact);
		mimPhoneContact.setVisibleContent(true);
		mimPhoneContact.setTextTitle("手机联系人");
		mimPhoneContact.setTextColorTitle(getResources().getColor(android.R.color.black));
		mimPhoneContact.setTextContent("从手机通讯录中添加赞友");
		mimPhoneContact.setTextColorContent(getResources().getColor(R.color.text));
		mimPhoneContact.setTextSizeContent(14);
		mimPhoneContact.setImageResourceExpand(R.drawable.icon_message_expand);
		mimPhoneContact.setVisibleExpand(true);
		mimPhoneContact.setOnClickListener(new MessageItemM.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastM.showShort(AddFriendActivity.this, "手机通讯录");
			}
		});
	}

	private void initViewSearch() {
		// The null check makes the lookup and listener wiring run only on the first open. Later
		// opens reuse the same views and keep the typed text.
		if (rlSearchSecond == null) {
			rlSearchSecond = (RelativeLayout) findViewById(R.id.rl_search_second);

			lmSearch = (LoginInfoM) findViewById(R.id.lm_search);
			lmSearch.setTextColor(getResources().getColor(android.R.color.black));
			lmSearch.setTextSize(16);
			lmSearch.setIconDrawable(R.drawable.icon_friend_search);
			lmSearch.setDelIconDrawable(R.drawable.delete);
					if (!TextUtils.isEmpty(hintText)) {
						lmSearch.setHint(hintText);
					} else {
						lmSearch.setHint(getResources().getString(R.string.string_search_friend_label));
					}
			lmSearch.setTextChangedListener(new LoginInfoM.TextChangedListener() {

				@Override
				public void afterTextChanged(Editable s) {
					// Any non-blank input hides earlier results and the no-result label and shows
					// the tappable search row. Clearing the input hides the row again, but any
					// result views it had already hidden stay hidden.
					if (s.toString().trim().length() > 0) {
						tvSearchResultNone.setVisibility(View.GONE);
						lvSearchResult.setVisibility(View.GONE);
						rlmSearch.setVisibility(View.VISIBLE);
						// The prefix string is joined with the raw input and parsed as HTML, so
						// markup in the prefix can style the echoed text.
						String htmlText = getResources().getString(R.string.string_search_input_content)
								+ s.toString().trim();
						tvSearchContent.setText(Html.fromHtml(htmlText));
					} else {
						rlmSearch.setVisibility(View.GONE);
						tvSearchContent.setText("");
					}
				}
			});

			btmSearchCancel = (ButtonM) findViewById(R.id.btm_search_cancel);
			btmSearchCancel.setTextColori(getResources().getColor(R.color.mainColor));
			btmSearchCancel.setTextColorSelected(getResources().getColor(R.color.textSelected));
			btmSearchCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only swaps the panels back; the result list and input text are not cleared.
					rlSearchSecond.setVisibility(View.GONE);
					rlSearchMain.setVisibility(View.VISIBLE);
				}
			});

			rlmSearch = (RelativeLayoutM) findViewById(R.id.rlm_search);
			rlmSearch.setBackColor(getResources().getColor(android.R.color.white));
			rlmSearch.setBackColorSeleted(getResources().getColor(R.color.contentSelected));
			rlmSearch.setOnClickListener(this);

			tvSearchContent = (TextView) findViewById(R.id.tv_search_content);

			tvSearchResultNone = (TextView) findViewById(R.id.tv_search_result_none);

			lvSearchResult = (ListView) findViewById(R.id.lv_search_friend_result);
			lvSearchResult.setOnItemClickListener(this);

			adapter = new SearchFriendResultAdapter(this, R.layout.item_search_friend_result, searchResult);
			lvSearchResult.setAdapter(adapter);
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1, which the search runnable sends, is handled; any other code is
			// ignored.
			switch (msg.what) {
			case 1:
				rlmSearch.setVisibility(View.GONE);
				tvSearchResultNone.setVisibility(View.GONE);
				lvSearchResult.setVisibility(View.GONE);
				// The previous results are cleared before parsing, so the list always reflects
				// only the latest reply.
				String result = msg.obj.toString();
				searchResult.clear();
				searchResult.addAll(ImManager.searchFriendList(result));
				// With zero entries, only the no-result label stays visible and the method returns
				// early.
				if (searchResult.size() < 1) {
					tvSearchResultNone.setVisibility(View.VISIBLE);
					return;
				}
				// A single match skips the list and opens its page directly. For example, one
				// entry of type "group" opens GroupInfoActivity with its "userId" value as
				// groupId; any other type opens the contact detail with DETAIL_TYPE 2.
				if (searchResult.size() == 1) {
					if (searchResult.get(0).get("type").equals("group")) {
						Intent intent = new Intent(AddFriendActivity.this, GroupInfoActivity.class);
						intent.putExtra("groupId", searchResult.get(0).get("userId"));
						intent.putExtra("groupName", searchResult.get(0).get("name"));
						startActivity(intent);
					} else {
						Intent intent = new Intent(AddFriendActivity.this, ContactInfoDetailActivity.class);
						intent.putExtra("userId", searchResult.get(0).get("userId"));
						intent.putExtra("DETAIL_TYPE", 2);
						startActivity(intent);
					}
				} else {
					// Two or more entries are shown in the list, and a tap then goes through
					// onItemClick.
					lvSearchResult.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	Runnable rnSearchFriend = new Runnable() {

		@Override
		public void run() {
			try {
				// The search text is read here on the worker thread, trimmed, and sent together
				// with the current type_add.
				String result = ImServerManager.CreateImServerManager().searchFriendList(AddFriendActivity.this,
						lmSearch.getText().trim(), type_add);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				loading.dismiss();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same routing as a single-result reply, here by the tapped position. Group
		// entries carry their id under the "userId" key as well.
		if (searchResult.get(position).get("type").equals("group")) {
			Intent intent = new Intent(AddFriendActivity.this, GroupInfoActivity.class);
			intent.putExtra("groupId", searchResult.get(position).get("userId"));
			intent.putExtra("groupName", searchResult.get(position).get("name"));
			startActivity(intent);
		} else {
			Intent intent = new Intent(AddFriendActivity.this, ContactInfoDetailActivity.class);
			intent.putExtra("userId", searchResult.get(position).get("userId"));
			intent.putExtra("DETAIL_TYPE", 2);
			startActivity(intent);
		}
	}

	public void onResume() {
		super.onResume();
		// Opens a page-level analytics span named after this class, which onPause closes with the
		// matching onPageEnd.
		MobclickAgent.onPageStart(AddFriendActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(AddFriendActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
