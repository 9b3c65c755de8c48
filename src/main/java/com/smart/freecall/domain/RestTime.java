/*
 * Holds a balance and its display text as two strings, filled from the "user_info" object of
 * InitClientInfo.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

public class RestTime implements Serializable {
	private static final long serialVersionUID = 1786428942468313461L;

	private String balance;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalance_word() {
		return balance_word;
	}

	public void setBalance_word(String balance_word) {
		this.balance_word = balance_word;
	}

	/**
	 * Declared after its accessors but still matched by Gson to the key balance_word.
	 */
	private String balance_word;

}
