/*
 * Wraps the chat-side server calls: getting the IM token, loading friends and clubs either in full
 * or as changes since a time, searching, user details, friend requests and remarks, and club join
 * requests. Each method posts the access token plus its own parameters through requestServer and
 * returns the result text unchanged. After a failure broadcast it returns empty text. No reply is
 * parsed in this class.
 */
package com.telmelio.zanzuba.model;

import android.content.Context;

/***
 * @Description 类描述：聊天、好友、社团成员相关接口
 */
public class ImServerManager extends BaseServerManager {

	/**
	 * Lazily created shared instance, created under the class lock on first use.
	 */
	private static ImServerManager imServerManager = null;

	public static ImServerManager CreateImServerManager() {
		if (imServerManager == null) {
			synchronized (ImServerManager.class) {
				if (imServerManager == null) {
					imServerManager = new ImServerManager();
				}
			}
		}
		return imServerManager;
	}

	/***
	 * @Description 功能描述：获取融云token
	 */
	public String getImToken(Context mContext) {
		String www = "http://student.service.example:8180/im/token/get";
		String param = getTokenString();

		// Reads BaseCache.TOKEN, so call it only after dealLoginData has stored the login token.
		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：全部好友列表
	 */
	public String getFriendListAll(Context mContext) {
		String www = "http://student.service.example:8180/im/friend/queryList";
		String param = getTokenString();

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：某时间之后变化的好友
	 */
	public String getFriendListNew(Context mContext, String lastUpdateTime) {
		String www = "http://student.service.example:8180/im/friend/queryListNew";
		// lastUpdateTime is sent exactly as the caller holds it. Only the incremental variants
		// take it; the full lists take no time at all.
		String param = getTokenString()+"&lastUpdateTime="+lastUpdateTime;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：全部社团列表
	 */
	public String getClubListAll(Context mContext) {
		String www = "http://student.service.example:8180/im/group/queryList";
		String param = getTokenString();

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：某时间之后变化的社团
	 */
	public String getClubListNew(Context mContext, String lastUpdateTime) {
		String www = "http://student.service.example:8180/im/group/queryListNew";
		String param = getTokenString()+"&lastUpdateTime="+lastUpdateTime;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：搜索用户或社团（type：friend / group）
	 */
	public String searchFriendList(Context mContext, String keyword, String type) {
		String www = "http://student.service.example:8180/im/search";
		// keyword and type are sent unchanged and are not checked here.
		String param = getTokenString()+"&keyword="+keyword+"&type="+type;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：用户详情
	 */
	public String getUserInfoDetail(Context mContext, String userId) {
		String www = "http://student.service.example:8180/im/userInfo/detail";
		String param = getTokenString()+"&userId="+userId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：申请添加好友
	 */
	public String addFriend(Context mContext, String userId, String content) {
		String www = "http://student.service.example:8180/im/friend/apply";
		// Sending a request and accepting one are separate calls, and both name the other user by
		// userId.
		String param = getTokenString()+"&userId="+userId+"&content="+content;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：同意好友申请
	 */
	public String agreeFriend(Context mContext, String userId) {
		String www = "http://student.service.example:8180/im/friend/agree";
		String param = getTokenString()+"&userId="+userId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：修改好友备注
	 */
	public String modifyRemark(Context mContext, String userId, String remark) {
		String www = "http://student.service.example:8180/im/friend/remark";
		String param = getTokenString()+"&userId="+userId+"&remark="+remark;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：验证消息列表
	 */
	public String getNewFriendList(Context mContext) {
		String www = "http://student.service.example:8180/im/apply/queryList";
		// Returns every verification message in one reply, with no paging parameters.
		String param = getTokenString();

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：申请加入社团
	 */
	public String appJoinGroup(Context mContext, String groupId, String content) {
		String www = "http://student.service.example:8180/im/group/apply";
		// Works like addFriend but is keyed by groupId: a request with a message rather than a
		// direct join.
		String param = getTokenString()+"&groupId="+groupId+"&content="+content;

		return requestServer(mContext, www, param);
	}
}
