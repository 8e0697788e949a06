/*
 * Holds one group read from the server: id, name, head image id and intro. All four are strings
 * that stay null until their setters run.
 */
package com.telmelio.zanzuba.bean.group;

/***
 * @Description 类描述：社团信息（服务器JSON）
 */
public class Group {

	private String groupId;
	private String groupName;
	/**
	 * headFid holds an image file id, like the Fid fields in the other beans, not a URL.
	 */
	private String headFid;
	private String intro;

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

	public String getHeadFid() {
		return headFid;
	}

	public void setHeadFid(String headFid) {
		this.headFid = headFid;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
