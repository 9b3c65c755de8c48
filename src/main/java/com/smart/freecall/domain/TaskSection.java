/*
 * Groups a section name with its list of tasks, kept in the order received.
 */
package com.smart.freecall.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 任务分组
 */
public class TaskSection implements Serializable {

	private static final long serialVersionUID = -2634401897552104013L;

	private String section_name;

	/**
	 * Null until set; nothing here replaces it with an empty list.
	 */
	private List<Task> task_list;

	public String getSection_name() {
		return section_name;
	}

	public void setSection_name(String section_name) {
		this.section_name = section_name;
	}

	public List<Task> getTask_list() {
		return task_list;
	}

	public void setTask_list(List<Task> task_list) {
		this.task_list = task_list;
	}

}
