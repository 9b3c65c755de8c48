/*
 * Type details of a task, nested in Task under "type_obj": a type name, a repeat count, a repeat
 * period and a type code, all strings matched by field name.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

public class TaskType implements Serializable {

	private static final long serialVersionUID = 3442228475226689985L;

	private String type_name;

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getRepeat_count() {
		return repeat_count;
	}

	public void setRepeat_count(String repeat_count) {
		this.repeat_count = repeat_count;
	}

	public String getRepeat_period() {
		return repeat_period;
	}

	public void setRepeat_period(String repeat_period) {
		this.repeat_period = repeat_period;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Declared after the accessors; repeat_count and repeat_period arrive as text and need parsing
	 * before any arithmetic.
	 */
	private String repeat_count;

	private String repeat_period;

	private String type;

}
