/*
 * Response that splits history records into two lists, earnList from the "history_add" key and
 * subList from "history_sub", plus any Resp fields the JSON carries. Either list is null, not
 * empty, when its key is missing.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HistoryList extends Resp implements Serializable {

	private static final long serialVersionUID = -5175481570660984820L;

	@SerializedName("history_add")
	private List<History> earnList;

	@SerializedName("history_sub")
	private List<History> subList;

	public List<History> getEarnList() {
		return earnList;
	}

	public void setEarnList(List<History> earnList) {
		this.earnList = earnList;
	}

	public List<History> getSubList() {
		return subList;
	}

	public void setSubList(List<History> subList) {
		this.subList = subList;
	}

}
