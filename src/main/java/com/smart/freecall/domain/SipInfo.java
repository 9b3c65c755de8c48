/*
 * Holds a SIP account's username, password, server and port, all as strings. The port is not
 * parsed here, so any numeric conversion, and its failure, belongs to whoever reads it.
 */
package com.smart.freecall.domain;

import java.io.Serializable;

/**
 * 用户的 SIP 账号 ("sp_info")
 */
public class SipInfo implements Serializable {

	private static final long serialVersionUID = 5601244939306640217L;

	private String username;

	private String password;

	private String server;

	private String port;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
