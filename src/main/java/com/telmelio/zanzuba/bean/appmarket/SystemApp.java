/*
 * Holds name, package name and version code and name of one installed app. It can be built whole
 * through the four-argument constructor or field by field through setters.
 */
package com.telmelio.zanzuba.bean.appmarket;

/***
 * @Description 类描述：本机已安装的非系统应用
 */
public class SystemApp {

	private String name;
	private String packageName;
	private int versionCode;
	private String versionName;

	/**
	 * Leaves strings null and versionCode 0, for code that fills the fields through setters.
	 */
	public SystemApp() {
	}

	/**
	 * Assigns all four fields as given; null or negative values are kept unchanged.
	 */
	public SystemApp(String name, String packageName, int versionCode, String versionName) {
		this.name = name;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
