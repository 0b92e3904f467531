/*
 * Serializable full view of one ticket order. It holds order number and times, the cinema and
 * screening it belongs to, hall, address, seats, fees, buyer phone, amount, status, location,
 * pickup codes and poster. Every field is a String kept as received and null until its setter
 * runs. No field is derived from another, so whoever fills it keeps amount, fee and seats
 * consistent.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 订单详情
 */
public class OrderDetail implements Serializable {

	// 订单号
	private String sid;

	// 下单时间
	private String orderDate;

	// 付款过期时间（秒）
	private String outtime;

	// 影院外部id
	private String cinemaExtId;

	// 场次外部id
	private String scheduleExtId;

	// 影片名称
	private String showName;

	// 影院名称
	private String cinemaName;

	// 影厅名称
	private String hallName;

	// 影院地址
	private String address;

	// 放映时间
	private String showDate;

	// 座位数
	private String seats;

	// 座位
	private String seattitle;

	// 服务费
	private String servicefee;

	// 手机号码
	private String mobile;

	// 金额
	private String amount;

	// 状态
	private String status;

	// 纬度
	private String latitude;

	// 经度
	private String longitude;

	// 取票序号
	private String serialno;

	// 取票验证码
	private String verifycode;

	// 海报地址
	private String poster;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	/**
	 * Seconds as text, which must be parsed before any countdown arithmetic.
	 */
	public String getOuttime() {
		return outtime;
	}

	public void setOuttime(String outtime) {
		this.outtime = outtime;
	}

	public String getCinemaExtId() {
		return cinemaExtId;
	}

	public void setCinemaExtId(String cinemaExtId) {
		this.cinemaExtId = cinemaExtId;
	}

	public String getScheduleExtId() {
		return scheduleExtId;
	}

	public void setScheduleExtId(String scheduleExtId) {
		this.scheduleExtId = scheduleExtId;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getHallName() {
		return hallName;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShowDate() {
		return showDate;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}

	/**
	 * Seat count as text, separate from the seat names in seattitle.
	 */
	public String getSeats() {
		return seats;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

	public String getSeattitle() {
		return seattitle;
	}

	public void setSeattitle(String seattitle) {
		this.seattitle = seattitle;
	}

	/**
	 * Fee as text; parse before adding it to the amount.
	 */
	public String getServicefee() {
		return servicefee;
	}

	public void setServicefee(String servicefee) {
		this.servicefee = servicefee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Coordinates are text and must be parsed to numbers before any numeric use.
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

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}
}
