/*
 * Serializable pairing of a card number with its discounted price. Both are text and stay null
 * until set, and the price needs parsing before use as a number.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 会员卡优惠
 */
public class CardDiscount implements Serializable {

	// 卡号
	private String cardno;

	// 优惠价
	private String discountPrice;

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
}
