/*
 * Serializable seat with external id, display name, row, column and status, all text and null
 * until set.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 座位，字段都是文本
 */
public class Seat implements Serializable {

	// 座位外部id
	private String extId;

	// 座位名称
	private String name;

	// 行号
	private String row;

	// 列号
	private String column;

	// 状态
	private String status;

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Row and column are text and must be parsed before they can index an array.
	 */
	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
