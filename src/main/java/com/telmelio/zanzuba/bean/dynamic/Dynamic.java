/*
 * Serializable holder for one dynamic post: ids of the post, group and author, display names, the
 * author's head image id, content with an image id string, and counters for views, comments and
 * supports, plus whether the current user supported it. Getters and setters copy values in and out
 * unchanged. The counters and the flag are never updated together here, so a caller that toggles
 * isSupport must adjust supportNumber itself.
 */
package com.telmelio.zanzuba.bean.dynamic;

import java.io.Serializable;

/***
 * @Description 类描述：动态
 */
public class Dynamic implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String dynamicId;
	private String groupId;
	private String groupName;
	private String collegeName;
	private String userId;
	private String userName;
	private String headimgFid;
	/**
	 * The three counters are ints that default to 0 and accept any value, negative included.
	 */
	private int viewNumber;
	private String showTime;
	/**
	 * The underscore name is kept in the getter and setter too, so bean-based mapping sees the
	 * property as "equipment_name".
	 */
	private String equipment_name;
	private String content;
	/**
	 * All image ids sit in one String; this class does not split it.
	 */
	private String imgFids;
	private int commentNumber;
	private int supportNumber;
	/**
	 * Defaults to false until setIsSupport(true).
	 */
	private boolean isSupport;

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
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

	public String getHeadimgFid() {
		return headimgFid;
	}

	public void setHeadimgFid(String headimgFid) {
		this.headimgFid = headimgFid;
	}

	public int getViewNumber() {
		return viewNumber;
	}

	public void setViewNumber(int viewNumber) {
		this.viewNumber = viewNumber;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getEquipment_name() {
		return equipment_name;
	}

	public void setEquipment_name(String equipment_name) {
		this.equipment_name = equipment_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgFids() {
		return imgFids;
	}

	public void setImgFids(String imgFids) {
		this.imgFids = imgFids;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}

	public int getSupportNumber() {
		return supportNumber;
	}

	public void setSupportNumber(int supportNumber) {
		this.supportNumber = supportNumber;
	}

	/**
	 * Named getIsSupport, so introspection yields the property "isSupport", matching the field.
	 */
	public boolean getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}
}
