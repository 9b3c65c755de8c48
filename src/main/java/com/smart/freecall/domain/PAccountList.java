/*
 * Account summary parsed by Gson: each string field is matched to the JSON key with the same name,
 * and the "arr_accounts_obj" array becomes a list of Account. Unlike most response models here it
 * does not extend Resp, so it carries no Resp fields.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PAccountList implements Serializable{
	
	private static final long serialVersionUID = 7360224139455946198L;

	private String client_version;
	
	private String channel_id;
	
	/**
	 * Rank, balance and credit arrive as strings; any arithmetic on them needs explicit parsing
	 * and must handle null when a key is absent.
	 */
	private String product_user_rank;
	
	private String product_balance;
	
	private String product_balance_word;
	
	private String product_user_credit;
	
	/**
	 * phone_num and old_phone_num are kept side by side, each read from its own key.
	 */
	private String phone_num;
	
	private String old_phone_num;
	
	private String status;
	
	private String user_id;
	
	private String reg_product_id;
	
	private String last_client_id;
	
	/**
	 * A string, not a boolean, so it must be compared by value rather than tested as a flag.
	 */
	private String is_show_phonenum;

	/**
	 * The one renamed key in this class; a missing key leaves accountList null rather than empty.
	 */
	@SerializedName("arr_accounts_obj")
	private List<Account>  accountList;

	public String getReg_product_id() {
		return reg_product_id;
	}

	public void setReg_product_id(String reg_product_id) {
		this.reg_product_id = reg_product_id;
	}

	public String getLast_client_id() {
		return last_client_id;
	}

	public void setLast_client_id(String last_client_id) {
		this.last_client_id = last_client_id;
	}

	public String getProduct_balance_word() {
		return product_balance_word;
	}

	public void setProduct_balance_word(String product_balance_word) {
		this.product_balance_word = product_balance_word;
	}

	public String getIs_show_phonenum() {
		return is_show_phonenum;
	}

	public void setIs_show_phonenum(String is_show_phonenum) {
		this.is_show_phonenum = is_show_phonenum;
	}

	public String getProduct_balance() {
		return product_balance;
	}

	public void setProduct_balance(String product_balance) {
		this.product_balance = product_balance;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getProduct_user_rank() {
		return product_user_rank;
	}

	public void setProduct_user_rank(String product_user_rank) {
		this.product_user_rank = product_user_rank;
	}

	public String getProduct_user_credit() {
		return product_user_credit;
	}

	public void setProduct_user_credit(String product_user_credit) {
		this.product_user_credit = product_user_credit;
	}

	/**
	 * Returns the list Gson built, not a copy, so changes made through it change this object.
	 */
	public List<Account> getAccountList() {
		return accountList;
	}

	public void setAccountList(List<Account> accountList) {
		this.accountList = accountList;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getOld_phone_num() {
		return old_phone_num;
	}

	public void setOld_phone_num(String old_phone_num) {
		this.old_phone_num = old_phone_num;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	
	
	
	
	

}
