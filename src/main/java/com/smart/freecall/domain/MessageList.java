/*
 * Extends the common reply with the message list, which Gson fills from the msg_list key, and a
 * flag string kept as received.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageList extends Resp implements Serializable {

	private static final long serialVersionUID = 6069164927717712484L;

	@SerializedName("msg_list")
	private List<Message> messageList;

	private String flag;

	public List<Message> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<Message> messageList) {
		this.messageList = messageList;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
