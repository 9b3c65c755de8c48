/*
 * Response holding task groups from "task_obj_arr" as a list of TaskSection; null when the key is
 * absent.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaskList extends Resp implements Serializable {

	private static final long serialVersionUID = -5835665132924526294L;

	/**
	 * The field is public, so callers can bypass the accessors.
	 */
	@SerializedName("task_obj_arr")
	public List<TaskSection> mTaskGroup;

	public List<TaskSection> getmTaskGroup() {
		return mTaskGroup;
	}

	public void setmTaskGroup(List<TaskSection> mTaskGroup) {
		this.mTaskGroup = mTaskGroup;
	}

}
