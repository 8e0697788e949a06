/*
 * Holds the signed-in user's profile as read from the server: name, sex as a string, head image
 * id, college id and name, and an apply flag. Everything is set and read through plain accessors.
 */
package com.telmelio.zanzuba.bean.user;

/***
 * @Description 类描述：当前用户信息（服务器JSON）
 */
public class UserInfo {

	private String name;
	private String sex;
	private String headFid;
	private String collegeId;
	private String collegeName;
	/**
	 * A boxed Boolean with three states: true, false, or null when the server sent nothing.
	 * Unboxing getIsApply() directly, for example in an if condition, throws NullPointerException
	 * when it is null.
	 */
	private Boolean isApply;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadFid() {
		return headFid;
	}

	public void setHeadFid(String headFid) {
		this.headFid = headFid;
	}

	public String getCollegeId() {
		return collegeId;
	}

	public void setCollegeId(String collegeId) {
		this.collegeId = collegeId;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}

	public Boolean getIsApply() {
		return isApply;
	}

	public void setIsApply(Boolean isApply) {
		this.isApply = isApply;
	}
}
