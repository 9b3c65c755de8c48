/*
 * Describes one task as sent by the server: Gson fills the renamed fields from "logo", "type_obj",
 * "task_name" and "task_intro" and every other field from the key of the same name. Because it
 * extends Resp, a task object also picks up any Resp keys present in the same JSON. Dates, counts,
 * limits and flags are all kept as strings, so callers convert them themselves and must allow for
 * null. TaskInfo carries a Task under "task_obj".
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Task extends Resp implements Serializable {

	/**
	 * Nested logo object parsed as IconBean; null when the task has no "logo" key.
	 */
	@SerializedName("logo")
	private IconBean icon;

	/**
	 * The task's type details as a nested object, separate from the flat task_type and
	 * task_type_name strings below; this class does not keep the two in step.
	 */
	@SerializedName("type_obj")
	private TaskType mTaskType;

	private static final long serialVersionUID = 6450067129087726188L;

	private String id;

	@SerializedName("task_name")
	private String taskName;

	/**
	 * The JSON key "task_intro" feeds taskDetail, so the getter name does not match the wire name.
	 */
	@SerializedName("task_intro")
	private String taskDetail;

	private String tip;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getTask_content_id() {
		return task_content_id;
	}

	public void setTask_content_id(String task_content_id) {
		this.task_content_id = task_content_id;
	}

	public String getTask_status() {
		return task_status;
	}

	public void setTask_status(String task_status) {
		this.task_status = task_status;
	}

	public String getTask_type_name() {
		return task_type_name;
	}

	public void setTask_type_name(String task_type_name) {
		this.task_type_name = task_type_name;
	}

	public String getTask_type() {
		return task_type;
	}

	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}

	public String getUser_task_keepdoing_count() {
		return user_task_keepdoing_count;
	}

	public void setUser_task_keepdoing_count(String user_task_keepdoing_count) {
		this.user_task_keepdoing_count = user_task_keepdoing_count;
	}

	/**
	 * These six fields are declared after the accessors that use them; position does not change
	 * how Gson matches them.
	 */
	private String unit;

	private String task_content_id;

	private String task_status;

	private String task_type_name;

	private String task_type;

	/**
	 * A count held as text; parse it before using it as a number.
	 */
	private String user_task_keepdoing_count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskDetail() {
		return taskDetail;
	}

	public void setTaskDetail(String taskDetail) {
		this.taskDetail = taskDetail;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public IconBean getIcon() {
		return icon;
	}

	public void setIcon(IconBean icon) {
		this.icon = icon;
	}

	/**
	 * The accessor pair keeps the field's m prefix, giving the names getmTaskType and
	 * setmTaskType.
	 */
	public TaskType getmTaskType() {
		return mTaskType;
	}

	public void setmTaskType(TaskType mTaskType) {
		this.mTaskType = mTaskType;
	}

	/**
	 * start_date and end_date, and start_time and end_time further down, are four separate
	 * strings; the class neither relates nor validates them.
	 */
	private String start_date;

	private String end_date;

	private String is_group; // 是否有子任务

	private String parent_id;

	private String baseon;

	private String show_order; // 排序

	private String url;

	private String url_open_type;

	private String bundle_name;

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getIs_group() {
		return is_group;
	}

	public void setIs_group(String is_group) {
		this.is_group = is_group;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getBaseon() {
		return baseon;
	}

	public void setBaseon(String baseon) {
		this.baseon = baseon;
	}

	public String getShow_order() {
		return show_order;
	}

	public void setShow_order(String show_order) {
		this.show_order = show_order;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_open_type() {
		return url_open_type;
	}

	public void setUrl_open_type(String url_open_type) {
		this.url_open_type = url_open_type;
	}

	public String getBundle_name() {
		return bundle_name;
	}

	public void setBundle_name(String bundle_name) {
		this.bundle_name = bundle_name;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	private String appid;

	private String comment;

	/**
	 * max_count, like min and max below, is a string limit; the class does no range check, so
	 * nothing here stops min from exceeding max.
	 */
	private String max_count;

	private String start_time;

	private String end_time;

	private String validity_period;

	private String task_award_delay; // 完成任务后等待时间

	public String getMax_count() {
		return max_count;
	}

	public void setMax_count(String max_count) {
		this.max_count = max_count;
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

	public String getValidity_period() {
		return validity_period;
	}

	public void setValidity_period(String validity_period) {
		this.validity_period = validity_period;
	}

	public String getTask_award_delay() {
		return task_award_delay;
	}

	public void setTask_award_delay(String task_award_delay) {
		this.task_award_delay = task_award_delay;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	/**
	 * Read from the keys "min" and "max"; both stay null if the server omits them.
	 */
	private String min;

	private String max;

}
