/*
 * Holds the status string returned after a log upload, compared as text.
 */
package com.smart.freecall.domain;

/**
 * 日志上传结果, status 为 "1" 表示已收到
 */
public class UploadModel {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
