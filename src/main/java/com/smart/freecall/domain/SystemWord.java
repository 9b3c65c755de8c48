/*
 * Four strings read from the "system_word" object of InitClientInfo. No field is renamed, so each
 * JSON key must equal its field name, and a missing key leaves that getter returning null.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

public class SystemWord implements Serializable{


	private static final long serialVersionUID = -2921269721801068824L;

	private String register_tip;
	
	private String service_call;
	
	private String hangup;
	
	private String sms;

	public String getRegister_tip() {
		return register_tip;
	}

	public void setRegister_tip(String register_tip) {
		this.register_tip = register_tip;
	}

	public String getService_call() {
		return service_call;
	}

	public void setService_call(String service_call) {
		this.service_call = service_call;
	}

	public String getHangup() {
		return hangup;
	}

	public void setHangup(String hangup) {
		this.hangup = hangup;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}
}
