/*
 * Plain holder for one ad platform's credentials. Constant.initAdWall copies these fields into
 * static strings, reading dev_id only for the yjf entry and place_id only for the domob banner.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 一个广告平台的标识: appid, appkey, 以及部分平台需要的 dev_id / place_id
 */
public class AdWallConfig implements Serializable {

	private static final long serialVersionUID = -4428734070260711387L;

	private String appid;

	private String appkey;

	private String dev_id;

	private String place_id;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

}
