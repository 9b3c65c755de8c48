/*
 * A mutable call record used both by call history and by the pending-report file. Times are kept
 * as strings, and two flags track reporting state. name and pid are public fields written
 * directly; the rest go through accessors.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 话单: 通话记录(hiscall)和待上报话单(ticket.ini)共用
 */
public class Ticket implements Serializable {

	private static final long serialVersionUID = -3209867305641722150L;

	// 联系人姓名和id
	public String name;

	public String pid;

	private String callNum;

	// 1 直拨, 2 回拨
	private String type;

	/**
	 * Kept as text; turning them into milliseconds is up to the reader, for example
	 * CommonUtil.transDateToLong, which returns 0 for text it cannot parse.
	 */
	private String request_time;

	private String start_time;

	private String end_time;

	// 本次新产生的话单, 上报失败时才存入 ticket.ini
	private boolean isNew;

	// 已上报
	private boolean flag;

	public String getCallNum() {
		return callNum;
	}

	public void setCallNum(String callNum) {
		this.callNum = callNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRequest_time() {
		return request_time;
	}

	public void setRequest_time(String request_time) {
		this.request_time = request_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Named isNew / setNew in the bean style for a boolean field, not getIsNew.
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

}
