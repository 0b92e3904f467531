/*
 * Serializable record of one screening: external id, date, start and end time, version, two prices
 * and hall name. Every field is a String and stays null until its setter runs, so readers must
 * handle null. Dates, times and prices are kept as received and need parsing before comparison or
 * arithmetic. Because every field is a String, a whole instance serializes, which lets ScheduleMap
 * carry lists of them.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 放映场次
 */
public class CinameSchedule implements Serializable {

	// 场次外部id
	private String extId;

	// 放映日期
	private String day;

	// 开始时间
	private String startTime;

	// 结束时间
	private String endTime;

	// 版本
	private String showVersion;

	// 售价
	private String price;

	// 影院价
	private String cinemaPrice;

	// 影厅名称
	private String hallName;

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getShowVersion() {
		return showVersion;
	}

	public void setShowVersion(String showVersion) {
		this.showVersion = showVersion;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCinemaPrice() {
		return cinemaPrice;
	}

	public void setCinemaPrice(String cinemaPrice) {
		this.cinemaPrice = cinemaPrice;
	}

	public String getHallName() {
		return hallName;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
	}
}
