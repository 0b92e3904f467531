/*
 * Serializable list-item view of a film: external id, name, rating, poster address, highlight and
 * version. Every field is a String and stays null until its setter runs.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 影片（列表项）
 */
public class Movie implements Serializable {

	// 影片外部id
	private String extId;

	// 影片名称
	private String showName;

	// 评分，如 "8.5"
	private String remark;

	// 海报地址
	private String poster;

	// 看点
	private String highlight;

	// 版本，如 2D/3D
	private String showVersion;

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	/**
	 * The rating is text, so it needs parsing before any numeric sort or comparison.
	 */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getShowVersion() {
		return showVersion;
	}

	public void setShowVersion(String showVersion) {
		this.showVersion = showVersion;
	}
}
