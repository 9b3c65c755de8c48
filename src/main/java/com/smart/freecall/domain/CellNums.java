/*
 * Holds three phone-number strings, one per mobile carrier, read from the "receive_sms_mobile"
 * object of InitClientInfo. With no @SerializedName, each JSON key must equal the field name
 * exactly, and an absent key leaves that field null.
 */
package com.smart.freecall.domain;

public class CellNums {
	private String phone_chinamobile;
	
	private String phone_chinaunicom;
	
	private String phone_chinatelcom;

	public String getPhone_chinamobile() {
		return phone_chinamobile;
	}

	public void setPhone_chinamobile(String phone_chinamobile) {
		this.phone_chinamobile = phone_chinamobile;
	}

	public String getPhone_chinaunicom() {
		return phone_chinaunicom;
	}

	public void setPhone_chinaunicom(String phone_chinaunicom) {
		this.phone_chinaunicom = phone_chinaunicom;
	}

	public String getPhone_chinatelcom() {
		return phone_chinatelcom;
	}

	public void setPhone_chinatelcom(String phone_chinatelcom) {
		this.phone_chinatelcom = phone_chinatelcom;
	}
}
