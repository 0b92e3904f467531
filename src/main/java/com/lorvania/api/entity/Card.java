/*
 * Serializable holder for a member card's number and cinema name, filled through setters. Both
 * fields are text and start null.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 会员卡
 */
public class Card implements Serializable {

	// 卡号
	private String cardId;

	// 影院名称
	private String cinemaName;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}
}
