/*
 * Collects text for a comment on one dynamic entry, sends it to the server as a new comment or as
 * a reply, and hands a locally built Comment back to the calling screen. initData reads the intent
 * extras, initView sets up the title bar and ties its right button to addComment, and addComment
 * runs the server call on a worker thread. On success the worker posts message 1 to the handler,
 * which builds the Comment on the main thread and finishes with a result. Whether replyToUserId is
 * empty decides the mode everywhere it is checked.
 */
package com.telmelio.zanzuba.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.bean.dynamic.Comment;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.model.DynamicServerManager;
import com.umeng.analytics.MobclickAgent;

public class AddCommentActivity extends BaseActivity {

	private String dynamicId; // 动态ID
	private String replyToUserId; // 回复评论人ID
	private String replyToUserName; // 回复评论人NAME
	private EditText etAddComment; // 评论
	/**
	 * Set before the worker starts and cleared only when the server call throws, so after a
	 * success it stays true until the screen closes.
	 */
	private boolean isSending = false; // 发送中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		initData();
		initView();
	}

	/**
	 * 发表评论，有回复对象时回复评论
	 */
	private void addComment() {
		// Whitespace-only input counts as empty, e.g. "  " trims to "" and only shows the toast;
		// the text actually sent is not trimmed.
		if (etAddComment.getText().toString().trim().equals("")) {
			ToastM.showShort(this, "请输入内容");
		} else if (!isSending) {
			// The server call runs off the main thread, and the result is handed to the handler so
			// the screen only changes on the main thread. A tap while it runs sends nothing more.
			isSending = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A null or empty replyToUserId posts a plain comment; any other value
						// posts a reply to that user.
						if (TextUtils.isEmpty(replyToUserId)) {
							DynamicServerManager.CreateDynamicServerManager()
									.addComment(
											AddCommentActivity.this,
											dynamicId,
											etAddComment.getText().toString());
							handler.sendEmptyMessage(1);
						} else {
							DynamicServerManager.CreateDynamicServerManager()
									.replyComment(
											AddCommentActivity.this,
											dynamicId,
											etAddComment.getText().toString(),
											replyToUserId);
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						// No message is sent here, so the screen stays open and the cleared flag
						// lets the user try again.
						e.printStackTrace();
						isSending = false;
					}
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The Comment comes from the typed text and cached user data, not from a server
				// reply, so the caller can show it at once.
				Comment ci = new Comment();
				ci.setReplyToUserId(replyToUserId);
				ci.setReplyToUserName(replyToUserName);
				ci.setContent(etAddComment.getText().toString());
				ci.setShowTime("刚刚");
				ci.setHeadimgFid(BaseCache.userInfo.getHeadFid());
				ci.setDynamicId(dynamicId);
				ci.setUserId(BaseCache.USER_ID);
				ci.setUserName(BaseCache.userInfo.getName());
				// For a plain comment isReply keeps the Comment's default value.
				if (!TextUtils.isEmpty(replyToUserId)) {
					ci.setIsReply(true);
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("commentInfo", ci);
				intent.putExtras(bundle);
				// Result code 1 with the "commentInfo" extra marks success; the left button
				// finishes without setting a result.
				setResult(1, intent);
				AddCommentActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// Missing extras leave all three fields null, which the code treats as plain-comment mode.
		if (intent != null) {
			dynamicId = intent.getStringExtra("dynamicId");
			replyToUserId = intent.getStringExtra("replyToUserId");
			replyToUserName = intent.getStringExtra("replyToUserName");
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		TitleBarM tbmTitle = (TitleBarM) findViewById(R.id.tbm_add_comment);
		if (TextUtils.isEmpty(replyToUserId)) {
			tbmTitle.setTitleText("发评论");
		} else {
			tbmTitle.setTitleText("回复评论");
		}
		tbmTitle.setBackColor(this.getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("取消");
		tbmTitle.setLeftTextColor(getResources().getColor(
				android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(
				R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightText("发送");
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				AddCommentActivity.this.finish();
			}
		});
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			@Override
			public void onClick(View v) {
				addComment();
			}
		});
		etAddComment = (EditText) findViewById(R.id.et_add_comment);
		if (!TextUtils.isEmpty(replyToUserId)) {
			etAddComment.setHint("回复 " + replyToUserName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each page start here is matched by the page end in onPause, so analytics time only the
		// visible period.
		MobclickAgent.onPageStart(AddCommentActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AddCommentActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
