/*
 * Adds an award to the shared code / error_msg reply, so callers check getCode for "0" before
 * reading award.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 完成任务的应答, award 为所得奖励
 */
public class Identity extends Resp implements Serializable {

	private static final long serialVersionUID = -6120395127040462127L;

	private String award;

	public String getAward() {
		return award;
	}

	public void setAward(String award) {
		this.award = award;
	}

}
