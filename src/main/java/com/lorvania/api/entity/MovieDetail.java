/*
 * Serializable full description of one film: name, rating, director, cast, type, area, running
 * time, release day, synopsis, poster and stills. Every field is a String kept as received and
 * null until set, so display code must handle null and parse any value it treats as a number or
 * date.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 影片详情
 */
public class MovieDetail implements Serializable {

	// 影片名称
	private String showName;

	// 评分
	private String remark;

	// 导演
	private String director;

	// 主演
	private String leadingRole;

	// 类型
	private String type;

	// 地区
	private String area;

	// 片长
	private String duration;

	// 上映日期
	private String openDay;

	// 剧情
	private String description;

	// 海报地址
	private String poster;

	// 剧照地址，以 "@" 分隔
	private String stagePhoto;

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getLeadingRole() {
		return leadingRole;
	}

	public void setLeadingRole(String leadingRole) {
		this.leadingRole = leadingRole;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getOpenDay() {
		return openDay;
	}

	public void setOpenDay(String openDay) {
		this.openDay = openDay;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	/**
	 * Returns the whole joined string. Splitting it is left to the caller, and the value may be
	 * null.
	 */
	public String getStagePhoto() {
		return stagePhoto;
	}

	public void setStagePhoto(String stagePhoto) {
		this.stagePhoto = stagePhoto;
	}
}
