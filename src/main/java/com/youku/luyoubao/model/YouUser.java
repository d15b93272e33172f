/*
 * Plain serializable bean for the signed-in user's session: token, refresh token, account,
 * username and user id, all strings set and read without checks. With no declared
 * serialVersionUID, the default id is derived from the class shape.
 */
package com.youku.luyoubao.model;

import java.io.Serializable;

/**
 * 登录用户：会话token、账号、用户名、用户id
 */
public class YouUser implements Serializable {
	private String token;
	private String account;
	private String refreshToken;
	private String username;
	private String userid;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
