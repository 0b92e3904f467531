/*
 * Serializable cinema id and name pair used in the card-binding list.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 可绑定会员卡的影院
 */
public class CinemasCard implements Serializable {

	// 影院外部id
	private String extId;

	// 影院名称
	private String cinemaName;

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

	/**
	 * ArrayAdapter 显示影院名称
	 */
	@Override
	public String toString() {
		// Changing this changes the label shown for each item in an ArrayAdapter list.
		return cinemaName;
	}
}
