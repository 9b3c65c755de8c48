/*
 * Startup flags read from "system_init": a disable marker with its message and an upgrade address,
 * all strings matched by field name.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

public class SystemInit implements Serializable {

	private static final long serialVersionUID = -6472986478335706323L;

	private String disable_client;

	public String getDisable_client() {
		return disable_client;
	}

	public void setDisable_client(String disable_client) {
		this.disable_client = disable_client;
	}

	public String getDisable_info() {
		return disable_info;
	}

	public void setDisable_info(String disable_info) {
		this.disable_info = disable_info;
	}

	public String getUpgrade_url() {
		return upgrade_url;
	}

	public void setUpgrade_url(String upgrade_url) {
		this.upgrade_url = upgrade_url;
	}

	/**
	 * Placed after the accessors; Gson still matches disable_info and upgrade_url by name, so
	 * field order has no effect.
	 */
	private String disable_info;

	private String upgrade_url;

}
