/*
 * Response for one task: the Task itself from "task_obj", the user's status for it as a string,
 * and a list of record strings from "task_record".
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaskInfo extends Resp implements Serializable {

	private static final long serialVersionUID = 515877522461841197L;

	@SerializedName("task_record")
	private List<String> recordList;

	private String user_task_status;

	public List<String> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<String> recordList) {
		this.recordList = recordList;
	}

	public String getUser_task_status() {
		return user_task_status;
	}

	public void setUser_task_status(String user_task_status) {
		this.user_task_status = user_task_status;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * Declared at the end of the class; Gson matches it by its annotation, not its position.
	 */
	@SerializedName("task_obj")
	private Task task;
}
