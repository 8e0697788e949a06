/*
 * Calls the server endpoints for dynamic posts: paged feeds of friends' and clubs' posts,
 * publishing, liking, deleting, commenting and replying, and paged comment and like lists. Paged
 * calls go through requestPaging and are parsed into Paging with the given item class. The other
 * calls return the raw result text from requestServer, which is empty when anything failed. Every
 * call starts with the access token, so it uses the value stored at login.
 */
package com.telmelio.zanzuba.model;

import android.content.Context;

import com.telmelio.tools.Paging;
import com.telmelio.zanzuba.bean.dynamic.Comment;
import com.telmelio.zanzuba.bean.dynamic.Dynamic;
import com.telmelio.zanzuba.bean.dynamic.Support;

/***
 * @Description 类描述：动态相关接口
 */
public class DynamicServerManager extends BaseServerManager {

	/**
	 * Lazily created shared instance. The class has no fields of its own, so all callers can share
	 * it.
	 */
	private static DynamicServerManager dynamicServerManager = null;

	public static DynamicServerManager CreateDynamicServerManager() {
		if (dynamicServerManager == null) {
			synchronized (DynamicServerManager.class) {
				if (dynamicServerManager == null) {
					dynamicServerManager = new DynamicServerManager();
				}
			}
		}
		return dynamicServerManager;
	}

	/***
	 * @Description 功能描述：好友动态（分页，失败返回null）
	 */
	public Paging getDynamicStudentList(Context mContext, int pageNo, int pageSize, String keyword) {
		String www = "http://student.service.example:8180/dynamic/student/queryList";
		// Both feeds parse into Dynamic items and differ only in the endpoint.
		String param = getTokenString()+"&pageNo="+pageNo+"&pageSize="+pageSize+"&keyword="+keyword;

		return requestPaging(mContext, www, param, Dynamic.class);
	}

	/***
	 * @Description 功能描述：社团动态（分页，失败返回null）
	 */
	public Paging getDynamicGroupList(Context mContext, int pageNo, int pageSize, String keyword) {
		String www = "http://student.service.example:8180/dynamic/group/queryList";
		String param = getTokenString()+"&pageNo="+pageNo+"&pageSize="+pageSize+"&keyword="+keyword;

		return requestPaging(mContext, www, param, Dynamic.class);
	}

	/***
	 * @Description 功能描述：发布个人动态，返回动态ID
	 */
	public String addDynamicStudent(Context mContext, String content, String imgFids, String equipmentName) {
		String www = "http://student.service.example:8180/dynamic/student/add";
		String param = getTokenString()+"&content="+content+"&imgFids="+imgFids+"&equipmentName="+equipmentName;

		// Empty text means the post failed and an error broadcast was already sent.
		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：发布社团动态，返回动态ID
	 */
	public String addDynamicGroupImages(Context mContext, String content, String imgFids, String equipmentName, String groupId) {
		String www = "http://student.service.example:8180/dynamic/group/add";
		// Same as addDynamicStudent plus groupId, which names the club the post is published in.
		String param = getTokenString()+"&content="+content+"&imgFids="+imgFids+"&equipmentName="+equipmentName+"&groupId="+groupId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：点赞/取消点赞（服务器切换状态）
	 */
	public String addSupport(Context mContext, String dynamicId) {
		String www = "http://student.service.example:8180/dynamic/support/add";
		String param = getTokenString()+"&dynamicId="+dynamicId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：删除个人动态
	 */
	public String deleteFriendDynamic(Context mContext, String dynamicId) {
		String www = "http://student.service.example:8180/dynamic/student/delete";
		String param = getTokenString()+"&dynamicId="+dynamicId;

		// The two delete calls differ only by endpoint, so the caller must pick the one that
		// matches where the post was published.
		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：删除社团动态
	 */
	public String deleteGroupDynamic(Context mContext, String dynamicId) {
		String www = "http://student.service.example:8180/dynamic/group/delete";
		String param = getTokenString()+"&dynamicId="+dynamicId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：评论动态
	 */
	public String addComment(Context mContext, String dynamicId, String content) {
		String www = "http://student.service.example:8180/dynamic/comment/add";
		String param = getTokenString()+"&dynamicId="+dynamicId+"&content="+content;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：回复评论
	 */
	public String replyComment(Context mContext, String dynamicId, String content, String replyToUserId) {
		String www = "http://student.service.example:8180/dynamic/comment/reply";
		// Like addComment with an added replyToUserId. The reply is still keyed by dynamicId, not
		// by a comment id.
		String param = getTokenString()+"&dynamicId="+dynamicId+"&content="+content+"&replyToUserId="+replyToUserId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：评论列表（分页，失败返回null）
	 */
	public Paging getCommentList(Context mContext, String dynamicId, int pageNo, int pageSize) {
		String www = "http://student.service.example:8180/dynamic/comment/queryList";
		String param = getTokenString()+"&dynamicId="+dynamicId+"&pageNo="+pageNo+"&pageSize="+pageSize;

		// Comments and likes are paged per dynamic with the same pageNo and pageSize scheme as the
		// feeds, and are parsed into Comment and Support items.
		return requestPaging(mContext, www, param, Comment.class);
	}

	/***
	 * @Description 功能描述：点赞列表（分页，失败返回null）
	 */
	public Paging getSupportList(Context mContext, String dynamicId, int pageNo, int pageSize) {
		String www = "http://student.service.example:8180/dynamic/support/queryList";
		String param = getTokenString()+"&dynamicId="+dynamicId+"&pageNo="+pageNo+"&pageSize="+pageSize;

		return requestPaging(mContext, www, param, Support.class);
	}
}
