/*
 * Serializable holder for a single icon URL string.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 任务图标 ("logo")
 */
public class IconBean implements Serializable {

	private static final long serialVersionUID = 7093145562781105093L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
