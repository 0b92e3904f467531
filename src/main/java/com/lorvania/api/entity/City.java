/*
 * Serializable city or area entry holding a code, a name and a parent code. All three are text and
 * stay null until set.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 城市或区域
 */
public class City implements Serializable {

	// 编码
	private String citycode;

	// 名称
	private String name;

	// 所属城市编码
	private String parentcode;

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentcode() {
		return parentcode;
	}

	public void setParentcode(String parentcode) {
		this.parentcode = parentcode;
	}

	/**
	 * ArrayAdapter 显示名称
	 */
	@Override
	public String toString() {
		// The label an ArrayAdapter shows for this entry. It is null when no name was set.
		return name;
	}
}
