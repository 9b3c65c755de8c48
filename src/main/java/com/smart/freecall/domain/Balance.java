/*
 * Response carrying a single time_limit string next to the fields of Resp; Gson matches it by
 * field name, since no annotation renames it.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

public class Balance extends Resp implements Serializable{
	public String getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(String time_limit) {
		this.time_limit = time_limit;
	}

	private String time_limit;
	private static final long serialVersionUID = -4488572322068733463L;

}
