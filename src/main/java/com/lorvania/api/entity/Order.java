/*
 * Serializable list-item view of one ticket order. Two orders count as equal when their order
 * numbers match, whatever their other fields hold. Every field is a String and null until set.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 订单（我的影票列表项）
 */
public class Order implements Serializable {

	// 订单号
	private String sid;

	// 影片名称
	private String showName;

	// 影院名称
	private String cinemaName;

	// 放映时间
	private String showDate;

	// 金额
	private String amount;

	// 状态
	private String status;

	// 海报地址
	private String poster;

	// 下单时间
	private String orderDate;

	// 付款过期时间（秒）
	private String outtime;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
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

	public String getShowDate() {
		return showDate;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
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

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOuttime() {
		return outtime;
	}

	public void setOuttime(String outtime) {
		this.outtime = outtime;
	}

	/**
	 * 同一订单号即同一订单（分页重复的订单用 list.contains 去掉）
	 */
	@Override
	public boolean equals(Object o) {
		// Identity first, then a type check. After that only sid is compared, so orders whose
		// status or amount differ are still equal. Two orders with null sid are also equal.
		if (this == o)
			return true;
		if (!(o instanceof Order))
			return false;
		String other = ((Order) o).sid;
		return sid == null ? other == null : sid.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes only sid, which keeps equal orders in the same hash bucket. A null sid hashes to
		// 0.
		return sid == null ? 0 : sid.hashCode();
	}
}
