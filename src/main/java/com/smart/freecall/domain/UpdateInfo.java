/*
 * Holds a new version's description text and its APK download URL. Unlike most domain types here,
 * it is not Serializable.
 */
package com.smart.freecall.domain;

/**
 * 新版本说明和下载地址, 来自 "system_info"
 */
public class UpdateInfo {

	private String content;

	private String apk_url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getApk_url() {
		return apk_url;
	}

	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}

}
