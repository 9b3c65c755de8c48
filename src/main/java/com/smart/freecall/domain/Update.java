/*
 * Response whose "system_info" object is read into an UpdateInfo, next to the fields of Resp.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

public class Update extends Resp {

	@SerializedName("system_info")
	private UpdateInfo info;

	public UpdateInfo getInfo() {
		return info;
	}

	public void setInfo(UpdateInfo info) {
		this.info = info;
	}

}
