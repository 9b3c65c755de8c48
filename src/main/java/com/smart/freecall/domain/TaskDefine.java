/*
 * Holds the two sms_recommend task ids, a task id and a task content id, read from "task_define"
 * of InitClientInfo by field name.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

public class TaskDefine implements Serializable{
	private String sms_recommend_task_content_id;
	
	private String sms_recommend_task_id;

	public String getSms_recommend_task_content_id() {
		return sms_recommend_task_content_id;
	}

	public void setSms_recommend_task_content_id(
			String sms_recommend_task_content_id) {
		this.sms_recommend_task_content_id = sms_recommend_task_content_id;
	}

	public String getSms_recommend_task_id() {
		return sms_recommend_task_id;
	}

	public void setSms_recommend_task_id(String sms_recommend_task_id) {
		this.sms_recommend_task_id = sms_recommend_task_id;
	}

	/**
	 * Declared last; as a static field it is skipped by Gson and serves only Java serialization.
	 */
	private static final long serialVersionUID = -8061145155607464837L;

}
