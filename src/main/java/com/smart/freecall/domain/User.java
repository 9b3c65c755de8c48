/*
 * Holds one user's profile as string fields plus a nested product-account list, filled by Gson
 * from a server reply and read and written through plain getters and setters. It extends Resp, so
 * it also carries whatever reply fields Resp defines.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息
 * 
 * @ClassName: User
 * 
 */
public class User extends Resp implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -1406795040603578158L;
	private String user_id;
	private String name;
	private String nick;
	private String nick_py;
	// user_area
	private String user_area;
	// 用户个性签名
	private String user_detailinfo;
	// 用户性别
	private String user_sex;

	// 用户积分
	private String credit;

	// 用户经验值
	private String experence;

	// 用户等级
	private String rank;

	// 用户身份
	private String identity;
	// 总余额
	private String total_balance;

	/**
	 * Like credit, rank and total_balance, this is kept as the raw string received, so callers
	 * parse any numeric value themselves.
	 */
	private String user_type;

	// 产品账号
	@SerializedName("product_user_obj")
	private PAccountList puser;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNick_py() {
		return nick_py;
	}

	public void setNick_py(String nick_py) {
		this.nick_py = nick_py;
	}

	public String getUser_area() {
		return user_area;
	}

	public void setUser_area(String user_area) {
		this.user_area = user_area;
	}

	public String getUser_detailinfo() {
		return user_detailinfo;
	}

	public void setUser_detailinfo(String user_detailinfo) {
		this.user_detailinfo = user_detailinfo;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getExperence() {
		return experence;
	}

	public void setExperence(String experence) {
		this.experence = experence;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getTotal_balance() {
		return total_balance;
	}

	public void setTotal_balance(String total_balance) {
		this.total_balance = total_balance;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	/**
	 * Returns null when the reply had no "product_user_obj" key, since Gson leaves absent fields
	 * unset.
	 */
	public PAccountList getPuser() {
		return puser;
	}

	public void setPuser(PAccountList puser) {
		this.puser = puser;
	}

}
