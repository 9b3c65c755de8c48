/*
 * Extra data attached to a message. ActivityManager opens any non-empty apk_url in TaskWebView, so
 * a message without a link leaves it empty.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 消息附带数据: 升级消息的 apk_url, 通知消息的 note
 */
public class MetaData implements Serializable {

	private static final long serialVersionUID = 4503177723805398612L;

	private String apk_url;

	private String note;

	public String getApk_url() {
		return apk_url;
	}

	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
