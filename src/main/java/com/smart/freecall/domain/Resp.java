/*
 * Base reply extended by Identity and MessageList. Callers test "0".equals(code), so a null code
 * counts as failure just like any other value.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 服务端应答的公共部分: code 为 "0" 表示成功, 否则 error_msg 给出原因
 */
public class Resp implements Serializable {

	private static final long serialVersionUID = 3925019471356240815L;

	private String code;

	private String error_msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

}
