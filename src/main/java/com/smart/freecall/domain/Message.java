/*
 * Serializable holder for one system message. Gson maps the reply's meta_data object onto metaData
 * through the annotation, while the other fields use their own names. ActivityManager.gotoActivity
 * reads type, title and metaData's apk_url to choose the screen to open.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 系统消息, type 如 Msg_Note(通知), Msg_Upgrade(升级)
 */
public class Message implements Serializable {

	private static final long serialVersionUID = -7751838466010512943L;

	private String type;

	private String title;

	private String content;

	private String time;

	@SerializedName("meta_data")
	private MetaData metaData;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

}
