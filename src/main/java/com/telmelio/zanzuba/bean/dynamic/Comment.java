/*
 * Serializable holder for one comment under a dynamic: who wrote it, its content and display time,
 * the dynamic it belongs to, and an optional reply target. Fields are set and read only through
 * getters and setters, with no checks that the reply fields agree with each other.
 */
package com.telmelio.zanzuba.bean.dynamic;

import java.io.Serializable;

/***
 * @Description 类描述：动态评论
 */
public class Comment implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the stream identity stable, so compatible field changes do
	 * not break reading instances already serialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here ties these two fields to isReply. A comment can carry a reply target while
	 * isReply is false, or the reverse.
	 */
	private String replyToUserId;
	private String replyToUserName;
	private String content;
	private String showTime;
	private String headimgFid;
	private String dynamicId;
	private String userId;
	private String userName;
	/**
	 * Defaults to false, so a comment reads as not a reply until setIsReply(true) is called.
	 */
	private boolean isReply;

	public String getReplyToUserId() {
		return replyToUserId;
	}

	public void setReplyToUserId(String replyToUserId) {
		this.replyToUserId = replyToUserId;
	}

	public String getReplyToUserName() {
		return replyToUserName;
	}

	public void setReplyToUserName(String replyToUserName) {
		this.replyToUserName = replyToUserName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getHeadimgFid() {
		return headimgFid;
	}

	public void setHeadimgFid(String headimgFid) {
		this.headimgFid = headimgFid;
	}

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Named getIsReply, not isReply, so JavaBeans introspection sees the property as "isReply",
	 * matching the field name.
	 */
	public boolean getIsReply() {
		return isReply;
	}

	public void setIsReply(boolean isReply) {
		this.isReply = isReply;
	}
}
