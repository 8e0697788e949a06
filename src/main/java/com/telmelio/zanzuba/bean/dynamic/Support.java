/*
 * Holds one support record of a dynamic: the user's name, head image id and display time, all
 * strings that stay null until set.
 */
package com.telmelio.zanzuba.bean.dynamic;

/***
 * @Description 类描述：动态点赞记录
 */
public class Support {

	private String userName;
	/**
	 * An id string, not image data; loading the picture from it happens elsewhere.
	 */
	private String headimgFid;
	private String showTime;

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

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
}
