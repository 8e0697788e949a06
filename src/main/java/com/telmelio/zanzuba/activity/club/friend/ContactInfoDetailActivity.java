/*
 * Shows one contact's profile and a single action button whose meaning depends on a relationship
 * status. The user id and a starting status come from the launching intent. A worker thread
 * fetches the profile, and the main-thread handler parses it, fills the views and replaces the
 * status with the server's value. Button taps open a private chat, send a friend request through a
 * text-input screen, or accept a pending request; the remark item opens the same input screen, and
 * its result starts a worker that posts a success code back to the handler.
 */
package com.telmelio.zanzuba.activity.club.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.controls.ButtonM;
import com.telmelio.controls.MessageItemM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.ImManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.telmelio.zanzuba.sqlite.FriendImpl;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.telmelio.zanzuba.widget.TextInputActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.HashMap;

/**
 * 联系人信息详情界面
 */
public class ContactInfoDetailActivity extends BaseActivity implements View.OnClickListener
{
	private final static String TAG = "ContactInfoDetail";
	/**
	 * Relationship status that drives the button: 1 opens a chat, 3 accepts a pending request, and
	 * 0, 2 and 4 ask for verification text. It starts from the intent, is overwritten by the
	 * server status in setUserInfo, and becomes 1 after an accepted request.
	 */
	private int DETAIL_TYPE = 0;
	private String userId = "";	
	
	private ImageView ivHeadPhoto;
	private TextView tvRemarkName, tvUserName, tvCollege;
	private ButtonM btmSendMessage;
	private MessageItemM mimSetRemark;
	private TitleBarM tbmTitle = null;
	/**
	 * Text last returned from the input screen. onActivityResult writes it, and the add-friend
	 * worker, the remark worker and the remark handler case read it. Result code 2002 clears it.
	 */
	private String inputContent = "";
	
	/**
	 * Profile fields keyed by headFid, name, displayName, collegeName and status. The map is empty
	 * until the fetch result arrives, so setUserInfo only runs after the handler has replaced it.
	 */
	private HashMap<String, String> userInfoDetail = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_info_detal);

		// initData runs first so initView can label the button from the intent's status. The fetch
		// result comes through the main-thread handler, so it is handled only after onCreate
		// returns and the views exist.
		initData();
		initView();
	}
	
	private void initData()
	{
		Intent intent = getIntent();
		
		if(intent != null)
		{
			DETAIL_TYPE = intent.getIntExtra("DETAIL_TYPE", 0);
			userId = intent.getStringExtra("userId");
			
			// The profile fetch starts only for a non-empty id; otherwise the screen keeps the
			// intent-based label and empty fields.
			if(!userId.equals(""))
				new Thread(rnGetUserInfoDetail).start();
		}
	}

	/**
	 * Success codes kept apart from 1 (profile loaded) and 0 (empty result), which share the same
	 * handler.
	 */
	private static final int ADD_FRIEND_SUCCESS = 100;
	private static final int AGREE_FRIEND_SUCCESS = 101;
	private static final int MODIFY_REMARK_SUCCESS = 102;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Runs on the main thread, so every view update that follows a worker's result happens
			// here.
			switch (msg.what)
			{
				case 1:
					String result = msg.obj.toString();
					
					userInfoDetail = ImManager.getUserInfoDetail(result);
					setUserInfo();
				break;
								
				case ADD_FRIEND_SUCCESS:
					ToastM.showShort(ContactInfoDetailActivity.this, "已成功向对方发送好友请求,等待对方通过");
				break;
				
				case AGREE_FRIEND_SUCCESS:
					// Accepting makes the two users friends, so the next tap on the button opens a
					// chat instead of accepting again.
					DETAIL_TYPE = 1;
					btmSendMessage.setText("发消息");
				break;
				
				case MODIFY_REMARK_SUCCESS:
					mimSetRemark.setTextTitle("备注  " + inputContent);
					tvRemarkName.setText(inputContent);
					
					// The local friend store is updated only after the server call has returned.
					// The action_refurbish broadcast then carries isLocal set to true for its
					// receivers.
					new FriendImpl(ContactInfoDetailActivity.this).modifyRemark(userId, inputContent);
					
					Intent intent = new Intent("action_refurbish");
					intent.putExtra("isLocal", true);  
					sendBroadcast(intent);
				break;
					
				default:
				break;
			}
		};
	};
	
	private Runnable rnGetUserInfoDetail = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				Message msg = new Message();
				// An empty result is sent as what 0, which the handler ignores through its default
				// case.
				String result = ImServerManager.CreateImServerManager().getUserInfoDetail(ContactInfoDetailActivity.this, userId);
				
				if(result.equals(""))
					msg.what = 0;
				else
				{
					msg.what = 1;
					msg.obj = result;
				}
				
				handler.sendMessage(msg);
			}
			catch (Exception e)
			{
				// Any exception is only printed, so no message is sent and the screen keeps its
				// current values.
				e.printStackTrace();
			}
		}
	};
	
	//添加好友
	Runnable rnAddFriend = new Runnable() 
    {
		@Override
		public void run() 
		{
			try 
			{
				// inputContent holds the verification text typed in the input screen. The toast is
				// posted only if the call returns without throwing.
				ImServerManager.CreateImServerManager().addFriend(ContactInfoDetailActivity.this, userId, inputContent);
				
				handler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
    
    //同意添加好友请求
  	Runnable rnAgreeRequest = new Runnable() 
    {
		@Override
		public void run() 
		{
			try 
			{
				// A successful call posts AGREE_FRIEND_SUCCESS, which the handler uses to switch
				// the button to chat mode.
				ImServerManager.CreateImServerManager().agreeFriend(ContactInfoDetailActivity.this, userId);
				
				handler.sendEmptyMessage(AGREE_FRIEND_SUCCESS);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
    
    //修改备注
    Runnable rnModifyRemark = new Runnable() 
    {
		@Override
		public void run() 
		{
			try 
			{
				ImServerManager.CreateImServerManager().modifyRemark(ContactInfoDetailActivity.this, userId, inputContent);
				
				handler.sendEmptyMessage(MODIFY_REMARK_SUCCESS);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	private void setUserInfo()
	{
		// An empty headFid skips image loading, so the layout's own image stays.
		if(!userInfoDetail.get("headFid").equals(""))
		{
			ImageLoader.getInstance().displayImage(ImageUtil.getUserImagePath(userInfoDetail.get("headFid")), ivHeadPhoto);
		}
	
		tvUserName.setText(userInfoDetail.get("name"));
		tvRemarkName.setText(userInfoDetail.get("displayName"));
		tvCollege.setText(userInfoDetail.get("collegeName"));
				
		// The server status replaces the intent value. For example, status 3 sets DETAIL_TYPE to 3
		// and labels the button for accepting, so the next tap runs rnAgreeRequest.
		int status = Integer.parseInt(userInfoDetail.get("status"));
		DETAIL_TYPE = status;
		
		if(status == 1)
		{			
			btmSendMessage.setText("发消息");
		}
		else if(status == 2 || status == 4)
		{
			btmSendMessage.setText("添加到通讯录");
		}
		else if(status == 3)
		{
			btmSendMessage.setText("通过验证");
		}
		else 
		{
			btmSendMessage.setText("添加到通讯录");
		}
		
		// With no remark, the remark item keeps its default title and the remark field shows the
		// plain name. That text also becomes the chat title in onClick.
		if(!"".equals(userInfoDetail.get("displayName")))
			mimSetRemark.setTextTitle("备注  " + userInfoDetail.get("displayName"));
		else
			tvRemarkName.setText(userInfoDetail.get("name"));
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btm_send_message:
				if(DETAIL_TYPE == 1)
				{
					if (RongIM.getInstance() != null && userId != null) 
					{
			            // The chat is titled with whatever the remark field shows: the remark if
			            // one is set, otherwise the name.
			            RongIM.getInstance().startPrivateChat(this, userId,tvRemarkName.getText().toString());
			        }
				}
				else if(DETAIL_TYPE == 0 || DETAIL_TYPE == 2 || DETAIL_TYPE == 4)
				{
					Intent intent = new Intent(this, TextInputActivity.class);
					intent.putExtra("titleBarText", "赞友验证");
					intent.putExtra("inputTip", "您需要发送验证申请,等待对方通过");
					// Prefills the request text with the current user's name from the shared
					// cache. Request code 1 routes the result to the add-friend worker.
					intent.putExtra("inputContent", "我是" + BaseCache.userInfo.getName());
					startActivityForResult(intent, 1);
				}
				else if(DETAIL_TYPE == 3)
				{
					new Thread(rnAgreeRequest).start();
				}
				break;
			
			default:
			break;
		}
	}
	
	private void modifyRemark()
	{
		Intent intent = new Intent(this, TextInputActivity.class);
		intent.putExtra("titleBarText", "修改备注");
		intent.putExtra("inputTip", "备注名");
		// The current remark is passed in as the starting text; request code 2 routes the result
		// to the remark worker.
		intent.putExtra("inputContent", userInfoDetail.get("displayName"));
		startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// The switch is on resultCode: 2001 carries confirmed text and 2002 clears it, while
		// requestCode picks the worker. For example, requestCode 2 with 2001 stores the new
		// remark, and MODIFY_REMARK_SUCCESS later shows it.
		switch (resultCode)
		{
			case 2001:
				//发送验证
				if(requestCode == 1)
				{
					inputContent = data.getStringExtra("inputContent");
					new Thread(rnAddFriend).start();
				}
				
				//修改备注
				else if(requestCode == 2)
				{
					inputContent = data.getStringExtra("inputContent");
					new Thread(rnModifyRemark).start();
				}
				
			break;
			case 2002:
				inputContent = "";
			break;
			default:
			break;
		}
	}
	
	private void initView()
	{
		tbmTitle = (TitleBarM)findViewById(R.id.tbm_contact_info_detail);				
		tbmTitle.setTitleText("详细资料");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
        tbmTitle.setLeftText("返回");
        tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
        tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected)); 
        tbmTitle.setLeftBackImage(R.drawable.title_back);
        tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20f);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() 
		{	
			@Override
			public void onClick(View v) 
			{
				ContactInfoDetailActivity.this.finish();
			}
		});
		
		ivHeadPhoto = (ImageView)findViewById(R.id.iv_head_photo);
		tvRemarkName = (TextView)findViewById(R.id.tv_remark_user_name);
		tvUserName = (TextView)findViewById(R.id.tv_user_name);
		tvCollege = (TextView)findViewById(R.id.tv_college);
		
		mimSetRemark = (MessageItemM)findViewById(R.id.mim_set_remark);
		mimSetRemark.setTextTitle("设置备注");
		mimSetRemark.setVisibleExpand(true);
		mimSetRemark.setImageResourceExpand(R.drawable.icon_message_expand);
		mimSetRemark.setOnClickListener(new MessageItemM.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				modifyRemark();
			}
		});
		
		btmSendMessage = (ButtonM)findViewById(R.id.btm_send_message);
		btmSendMessage.setFillet(true);
		btmSendMessage.setBackColor(getResources().getColor(R.color.mainColor));
		btmSendMessage.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmSendMessage.setTextColori(getResources().getColor(android.R.color.white));
		
		// Initial label taken from the intent's status. setUserInfo relabels the button once the
		// server status arrives.
		if(DETAIL_TYPE == 1)
		{
			btmSendMessage.setText("发消息");
		}
		else if(DETAIL_TYPE == 2 || DETAIL_TYPE == 4)
		{
			btmSendMessage.setText("添加到通讯录");
		}
		else if(DETAIL_TYPE == 3)
		{
			btmSendMessage.setText("验证通过");
		}
		else 
		{
			btmSendMessage.setText("添加到通讯录");
		}
		
		btmSendMessage.setOnClickListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The page-start and resume analytics calls are paired with the end and pause calls in
		// onPause.
		MobclickAgent.onPageStart(ContactInfoDetailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(ContactInfoDetailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
