/*
 * Holds one activity's fields as plain strings, each with a getter and setter and no checks.
 */
package com.telmelio.zanzuba.bean.activity;

/***
 * @Description 类描述：活动信息（服务器JSON）
 */
public class ActivityInfo {

	private String activityId;
	private String title;
	/**
	 * Image file id; MyCollegeActivityAdapter turns it into a path with
	 * ImageUtil.getActivityImagePath and loads nothing when it is empty.
	 */
	private String imgFid;
	private String startTime;
	private String address;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgFid() {
		return imgFid;
	}

	public void setImgFid(String imgFid) {
		this.imgFid = imgFid;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
