/*
 * Mutable holder for one app's detail data: id, intro texts, a screenshot id string, an install
 * value and a download id. Access is only through getter and setter pairs, with no checks. A new
 * instance holds null strings and zero numbers until the setters run.
 */
package com.telmelio.zanzuba.bean.appmarket;

/***
 * @Description 类描述：应用详情
 */
public class AppInfoDetail {

	private String appId;
	private String intro;
	private String rewardIntro;
	private String screenFids;
	/**
	 * Stored as a plain int with no range check; it stays 0 until setInstall is called.
	 */
	private int install;
	/**
	 * A long, so ids beyond the int range fit; an unset instance reads 0.
	 */
	private long downloadId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getRewardIntro() {
		return rewardIntro;
	}

	public void setRewardIntro(String rewardIntro) {
		this.rewardIntro = rewardIntro;
	}

	public String getScreenFids() {
		return screenFids;
	}

	public void setScreenFids(String screenFids) {
		this.screenFids = screenFids;
	}

	public int getInstall() {
		return install;
	}

	public void setInstall(int install) {
		this.install = install;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
}
