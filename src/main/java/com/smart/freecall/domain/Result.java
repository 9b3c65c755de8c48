/*
 * Response whose payload sits under the "result" key and is read into a ResultBean, beside the
 * fields of Resp.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result extends Resp implements Serializable {

	private static final long serialVersionUID = 5348686998349546992L;

	@SerializedName("result")
	private ResultBean resultInfo;

	public ResultBean getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(ResultBean resultInfo) {
		this.resultInfo = resultInfo;
	}


}
