/*
 * Serializable data holder for a user's id, name, mobile, email, birthday and avatar path, all
 * kept as plain strings. The setters store values without checks or formatting, so a birthday
 * stays in whatever text form it was given.
 */
package com.lorvania.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

	// 用户id
	private String userid;

	// 姓名
	private String userName;

	// 手机号码
	private String mobile;

	// 邮箱
	private String email;

	// 生日
	private String birthday;

	// 头像地址
	private String imgPath;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
