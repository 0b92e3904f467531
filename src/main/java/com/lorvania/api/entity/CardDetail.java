/*
 * Serializable holder for a member card's phone number and balance. The balance is kept as text,
 * so it must be parsed before any arithmetic.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 会员卡详情
 */
public class CardDetail implements Serializable {

	// 手机号码
	private String phoneNumber;

	// 余额
	private String accBalance;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAccBalance() {
		return accBalance;
	}

	public void setAccBalance(String accBalance) {
		this.accBalance = accBalance;
	}
}
