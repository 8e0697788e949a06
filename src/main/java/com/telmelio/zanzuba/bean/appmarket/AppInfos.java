/*
 * Serializable holder for one entry in the app market list: id, name, short intro, logo and
 * package file ids, an install value and a download id. It is filled through setters and read
 * through getters, with no validation. Serializable lets instances be passed whole, for example as
 * Intent extras.
 */
package com.telmelio.zanzuba.bean.appmarket;

import java.io.Serializable;

/***
 * @Description 类描述：应用超市列表项
 */
public class AppInfos implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the stream class identity stable across builds, so compatible
	 * field changes do not break reading of objects already serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;
	private String appName;
	private String shortIntro;
	private String appLogoFid;
	private String apkFid;
	/**
	 * install and downloadId share names and types with AppInfoDetail, so values copy between the
	 * two without conversion.
	 */
	private int install;
	private long downloadId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getShortIntro() {
		return shortIntro;
	}

	public void setShortIntro(String shortIntro) {
		this.shortIntro = shortIntro;
	}

	public String getAppLogoFid() {
		return appLogoFid;
	}

	public void setAppLogoFid(String appLogoFid) {
		this.appLogoFid = appLogoFid;
	}

	public String getApkFid() {
		return apkFid;
	}

	public void setApkFid(String apkFid) {
		this.apkFid = apkFid;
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
