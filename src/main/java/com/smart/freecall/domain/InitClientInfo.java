/*
 * Top-level startup response: Gson reads each nested JSON object into its own model (words, init
 * flags, SIP info, ad walls, balance, user, task ids, SMS numbers) under the keys named in the
 * annotations. Callers reach each part through its getter, and any part absent from the JSON comes
 * back null.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InitClientInfo extends Resp implements Serializable{

	private static final long serialVersionUID = 1360763677837442683L;

	private String identity;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	@SerializedName("system_word")
	private SystemWord word;

	@SerializedName("system_init")
	private SystemInit init;

	@SerializedName("sp_info")
	private SipInfo sip_info;

	@SerializedName("adv")
	private Adwalls walls;
	
	/**
	 * The "user_info" object fills RestTime with balance strings, while the user record itself
	 * comes from "userdata".
	 */
	@SerializedName("user_info")
	RestTime restTime;
	
	@SerializedName("userdata")
	private User user;
	
	@SerializedName("task_define")
	TaskDefine taskDefine;
	
	@SerializedName("receive_sms_mobile")
	CellNums CellNum;
	
	



	public SystemWord getWord() {
		return word;
	}

	public void setWord(SystemWord word) {
		this.word = word;
	}

	public SystemInit getInit() {
		return init;
	}

	public void setInit(SystemInit init) {
		this.init = init;
	}

	public SipInfo getSip_info() {
		return sip_info;
	}

	public void setSip_info(SipInfo sip_info) {
		this.sip_info = sip_info;
	}

	public Adwalls getWalls() {
		return walls;
	}

	public void setWalls(Adwalls walls) {
		this.walls = walls;
	}

	public RestTime getRestTime() {
		return restTime;
	}

	public void setRestTime(RestTime restTime) {
		this.restTime = restTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public TaskDefine getTaskDefine() {
		return taskDefine;
	}

	public void setTaskDefine(TaskDefine taskDefine) {
		this.taskDefine = taskDefine;
	}

	public CellNums getCellNum() {
		return CellNum;
	}

	/**
	 * The field name starts with a capital letter, so the parameter cellNum differs from it and
	 * the assignment needs no this.
	 */
	public void setCellNum(CellNums cellNum) {
		CellNum = cellNum;
	}
	
}
