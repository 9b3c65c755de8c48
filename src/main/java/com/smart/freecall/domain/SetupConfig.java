/*
 * Response whose "setup_data" object is read into the same ResultBean type that Result uses for
 * "result".
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetupConfig extends Resp implements Serializable {

	private static final long serialVersionUID = 8708060297402768558L;

	@SerializedName("setup_data")
	private ResultBean config;

	public ResultBean getConfig() {
		return config;
	}

	public void setConfig(ResultBean config) {
		this.config = config;
	}

}
