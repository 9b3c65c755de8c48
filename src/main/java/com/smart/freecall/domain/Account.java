/*
 * Holds one entry of a user's account list, with all fields as strings from the server reply.
 * AccountQuery picks its two displayed balances by matching account_type and account_class against
 * "1" and "2".
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 用户账户: account_type 1 为通话账户, account_class 1 当前余额, 2 待生效余额(下载应用任务的奖励, 应用装上后转入当前余额)
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 8161245530722140736L;

	private String account_type;

	private String account_class;

	/**
	 * Kept as text and shown as is; AccountQuery substitutes "0" when it is empty.
	 */
	private String balance;

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getAccount_class() {
		return account_class;
	}

	public void setAccount_class(String account_class) {
		this.account_class = account_class;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

}
