/*
 * Holds one handheld-device user's id, name and password as plain strings, each with a getter and
 * setter and no checks; every field is null until set.
 */
package com.mimetra.crane.model;

/**
 * 手持设备用户信息
 */
public class PDAUserInfo extends BaseModel {

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 用户名称
	 */
	private String userName;

	/**
	 * 密码
	 */
	private String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
