/*
 * Holds the remark text and download URL of an available update, both strings left null until set.
 */
package com.telmelio.zanzuba.bean.update;

/***
 * @Description 类描述：版本更新信息
 */
public class AppVersion {

	private String remark;
	private String downloadUrl;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
