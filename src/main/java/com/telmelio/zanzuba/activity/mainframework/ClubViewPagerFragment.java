/*
 * Builds the club screen: a title bar whose right button opens a drop-down menu of create and add
 * actions, and a ViewPager under a TopSlidingMenu whose only page is a conversation list fragment.
 * onCreateView inflates the layout. onActivityCreated then runs initView, which sets up the title
 * bar and calls initViewFriend to inflate the friend-list stub, fill the pager and style the tabs.
 * Views are looked up through the host activity, so this wiring has to happen after the fragment's
 * view is attached. The popup menu is built on the first click and reused afterwards, and each of
 * its items dismisses it.
 */
package com.telmelio.zanzuba.activity.mainframework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;

import com.telmelio.controls.MessageItemM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.controls.TopSlidingMenu;
import com.telmelio.controls.TopSlidingMenuAdapter;
import com.telmelio.tools.MachineM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragment;
import com.telmelio.zanzuba.adapter.ConversationListAdapterEx;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 社团页面
 */
public class ClubViewPagerFragment extends BaseFragment {

	/**
	 * Host activity captured in onActivityCreated; every view lookup and toast goes through it, so
	 * it is null until then.
	 */
	private FragmentActivity mActivity;
	private TitleBarM tbmTitle = null;
	private TopSlidingMenuAdapter adapter = null;
	private ViewPager vpIm;
	private TopSlidingMenu tsmIm;
	/**
	 * Pages handed to the pager adapter; initViewFriend adds the conversation list fragment as the
	 * one page.
	 */
	private List<Fragment> list;
	/**
	 * Display metrics read in initViewFriend, and later used by setTabsValue to convert dp and sp
	 * sizes into pixels.
	 */
	private DisplayMetrics dm;
	/**
	 * Checked by initChatListFragment; while it is null, that method builds a new conversation
	 * list fragment.
	 */
	private Fragment mConversationFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, since the framework adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_club, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Stored before initView because that method and its helpers call findViewById on the
		// activity, which only finds this fragment's views once the layout from onCreateView is
		// attached.
		mActivity = getActivity();
		setActivity(mActivity);
		initView();
	}

	private void initView() {
		tbmTitle = (TitleBarM) mActivity.findViewById(R.id.tbm_club);
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setTitleText("社团");
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightBackImage(R.drawable.icon_title_add);
		tbmTitle.setRightBackImageSeleted(R.drawable.icon_title_add_selected);
		// The right button shows a toast and then opens the add menu, anchored under the clicked
		// view.
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {

			@Override
			public void onClick(View v) {
				ToastM.showShort(mActivity, "添加");
				showWindow(v);

			}
		});

		initViewFriend();
	}

	/**
	 * Built lazily by showWindow on first use and kept, so later clicks reuse the same menu and
	 * its listeners.
	 */
	private PopupWindow mPopWindow;

	private void showWindow(View v) {

		// Only the first call inflates the popup layout and wires its three items; after its
		// toast, each item's listener dismisses the popup.
		if (mPopWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popupwindow_add_club, null);

			// 创建社团
			MessageItemM mimCreateClub = (MessageItemM) view.findViewById(R.id.mim_create_club_pop);
			mimCreateClub.setImageResourceIcon(R.drawable.icon_create_club_pop);
			mimCreateClub.setTextTitle("创建社团");
			mimCreateClub.setTextColorTitle(Color.WHITE);
			mimCreateClub.setTextSizeTitle(14);
			mimCreateClub.setBackColor(Color.TRANSPARENT);
			mimCreateClub.setOnClickListener(new MessageItemM.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastM.showShort(mActivity, "创建社团");

					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
				}
			});
			// 创建讨论组
			MessageItemM mimCreateDiscussionGroup = (MessageItemM) view.findViewById(R.id.mim_create_discussion_group_pop);
			mimCreateDiscussionGroup.setImageResourceIcon(R.drawable.icon_creat_discussion_group_pop);
			mimCreateDiscussionGroup.setTextTitle("创建讨论组");
			mimCreateDiscussionGroup.setTextColorTitle(Color.WHITE);
			mimCreateDiscussionGroup.setTextSizeTitle(14);
			mimCreateDiscussionGroup.setBackColor(Color.TRANSPARENT);

			mimCreateDiscussionGroup.setOnClickListener(new MessageItemM.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastM.showShort(mActivity, "创建讨论组");

					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
				}
			});
			// 添加好友
			MessageItemM mimAddFriend = (MessageItemM) view.findViewById(R.id.mim_add_friend_pop);
			mimAddFriend.setImageResourceIcon(R.drawable.icon_add_friend_pop);
			mimAddFriend.setTextTitle("添加赞友");
			mimAddFriend.setTextColorTitle(Color.WHITE);
			mimAddFriend.setTextSizeTitle(14);
			mimAddFriend.setBackColor(Color.TRANSPARENT);
			mimAddFriend.setOnClickListener(new MessageItemM.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastM.showShort(mActivity, "添加赞友");

					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
				}
			});

			// Wrap-content sizing lets the popup take the size of its inflated layout.
			mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 点击其他区域返回
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// The background drawable, together with the focusable and outside-touchable settings, is
		// what lets a tap outside the popup or the back key close it; these settings are applied
		// again on every show.
		mPopWindow.setTouchable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);

		// The horizontal offset is the width MachineM.getWidth reports minus the popup's stored
		// width; showAsDropDown uses it with a 4 pixel downward offset below the clicked title
		// button.
		int xPos = (MachineM.getWidth(mActivity) - mPopWindow.getWidth());
		// 以哪个控件为基准，在该处以v为基准
		mPopWindow.showAsDropDown(v, xPos, 4);
	}

	private void initViewClub() {
		// The stub's children exist only after inflate, so the item lookups below must follow it;
		// once inflated, the stub leaves the hierarchy, so a second call would find no stub.
		ViewStub vsAddClub = (ViewStub) mActivity.findViewById(R.id.vs_add_club);
		vsAddClub.inflate();
		MessageItemM mimCreateClub = (MessageItemM) mActivity.findViewById(R.id.mim_create_club);
		mimCreateClub.setImageResourceIcon(R.drawable.icon_create_club);
		mimCreateClub.setTextTitle("创建社团");
		mimCreateClub.setTextSizeTitle(18);
		mimCreateClub.setOnClickListener(new MessageItemM.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastM.showShort(mActivity, "创建社团");
			}
		});

		MessageItemM mimCreateDiscussionGroup = (MessageItemM) mActivity.findViewById(R.id.mim_create_discussion_group);
		mimCreateDiscussionGroup.setImageResourceIcon(R.drawable.icon_create_discussion_group);
		mimCreateDiscussionGroup.setTextTitle("创建讨论组");
		mimCreateDiscussionGroup.setTextSizeTitle(18);
		mimCreateDiscussionGroup.setOnClickListener(new MessageItemM.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastM.showShort(mActivity, "创建讨论组");
			}
		});

		MessageItemM mimAddFriend = (MessageItemM) mActivity.findViewById(R.id.mim_add_friend);
		mimAddFriend.setImageResourceIcon(R.drawable.icon_add_friend);
		mimAddFriend.setTextTitle("添加赞友");
		mimAddFriend.setTextSizeTitle(18);
		mimAddFriend.setOnClickListener(new MessageItemM.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastM.showShort(mActivity, "添加赞友");
			}
		});
	}

	private void initViewFriend() {
		ViewStub vsFriendist = (ViewStub) mActivity.findViewById(R.id.vs_friend_list);
		// Inflating first creates vp_im and tsm_im, which the lookups below need.
		vsFriendist.inflate();

		dm = getResources().getDisplayMetrics();

		vpIm = (ViewPager) mActivity.findViewById(R.id.vp_im);
		tsmIm = (TopSlidingMenu) mActivity.findViewById(R.id.tsm_im);
		list = new ArrayList<Fragment>();
		// One page, the chat list, is added, and titles is passed alongside it to the adapter.
		list.add(initChatListFragment());
		adapter = new TopSlidingMenuAdapter(mActivity.getSupportFragmentManager(), list,titles);
		// The pager gets its adapter before it is handed to the menu, so the menu is given a pager
		// that already has pages.
		vpIm.setAdapter(adapter);

		// 设置ViewPager
		tsmIm.setViewPager(vpIm);
		// Runs after dm is assigned, because the size conversions read it.
		setTabsValue();
	}
	/**
	 * Tab labels given to the adapter. The field is declared after its use but is initialized when
	 * the fragment is constructed, so it is ready when initViewFriend runs.
	 */
	private final String[] titles = new String[] { "聊天", "赞友", "社团", "讨论组" };
	/**
	 * 对专场标签栏的一些设置，显示上的属性
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tsmIm.setShouldExpand(true);

		// 设置分割线颜色，去掉为0
		tsmIm.setDividerColor(Color.TRANSPARENT);

		// 设置Tab下划线高度
		tsmIm.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

		// 设置Tab指示符Indicator的高度
		tsmIm.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

		// 设置Tab标题文字字体大小，记住这里和设置尺寸要用SP完全不同
		tsmIm.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));

		// The dp and sp values above become pixels through dm. At a density of 2.0, 1 dp gives 2
		// px for the underline and indicator, and 16 sp at a scaled density of 2.0 gives 32 px;
		// the int cast drops any fraction.
		tsmIm.setIndicatorColor(getResources().getColor(R.color.mainColor));

		tsmIm.setSelectedTextColor(getResources().getColor(R.color.mainColor));

	}
	
	/**
	 * Returns mConversationFragment when it is set; otherwise builds a new conversation list
	 * fragment with the app's own list adapter and a URI that tells it which conversation types to
	 * show and how.
	 */
	private Fragment initChatListFragment() {
		if (mConversationFragment == null) {
			ConversationListFragment mConversationListFragment = ConversationListFragment.getInstance();
			 mConversationListFragment.setAdapter( new ConversationListAdapterEx(RongContext.getInstance()));
			// The URI has the scheme rong, the app's package name as host and conversationlist as
			// path. Each query parameter is keyed by a conversation type's getName() value, and
			// true marks that type's sessions to be shown grouped into one entry.
			Uri uri = Uri.parse("rong://" + mActivity.getApplicationInfo().packageName).buildUpon()
					.appendPath("conversationlist")
					.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话非聚合显示
					.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")// 设置群组会话聚合显示
					.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")// 设置讨论组会话非聚合显示
					.appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")// 设置公共服务号会话非聚合显示
					.appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")// 设置订阅号会话非聚合显示
					.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")// 设置系统会话非聚合显示
					.build();			
			// The URI is set before the fragment is returned, so it is configured before the pager
			// adapter first displays it.
			mConversationListFragment.setUri(uri);
			return mConversationListFragment;
		} else {
			return mConversationFragment;
		}
	}

}
