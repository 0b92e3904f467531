/*
 * Serializable record of one cinema: external id, name, address, phone, image address,
 * card-payment flag, per-ticket service fee and coordinates. Every field is a String and stays
 * null until set, so readers must check for null. Values are kept exactly as received, and the fee
 * and coordinates need parsing before any arithmetic.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 影院
 */
public class Cinemas implements Serializable {

	// 影院外部id
	private String extId;

	// 影院名称
	private String cinemaName;

	// 地址
	private String address;

	// 电话
	private String phone;

	// 图片地址
	private String poster;

	// 是否支持会员卡支付，"是"/"否"
	private String isCardPay;

	// 服务费（元/张）
	private String servicefee;

	// 纬度
	private String latitude;

	// 经度
	private String longitude;

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	/**
	 * This is text, not a boolean, so callers compare it against the stored words.
	 */
	public String getIsCardPay() {
		return isCardPay;
	}

	public void setIsCardPay(String isCardPay) {
		this.isCardPay = isCardPay;
	}

	public String getServicefee() {
		return servicefee;
	}

	public void setServicefee(String servicefee) {
		this.servicefee = servicefee;
	}

	/**
	 * Latitude and longitude are text and must be parsed to numbers before any numeric use.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
