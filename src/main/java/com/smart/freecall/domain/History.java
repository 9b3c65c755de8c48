/*
 * Plain serializable holder for one record's reason, time, amount and unit, all kept as the
 * strings received.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 奖励或消费记录中的一条
 */
public class History implements Serializable {

	private static final long serialVersionUID = -1093847716125637120L;

	private String reason;

	/**
	 * Stored as text; this class enforces no format.
	 */
	private String time;

	private String num;

	private String unit;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
