/*
 * Holds a seat grid together with its row and column bounds.
 */
package com.lorvania.api.entity;

import java.io.Serializable;

/**
 * 座位表：最大行、最大列和座位（没有座位的位置为 null）
 */
public class SeatTable implements Serializable {

	private int maxRow;

	private int maxColumn;

	private Seat[][] seatTable;

	public int getMaxRow() {
		return maxRow;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}

	public int getMaxColumn() {
		return maxColumn;
	}

	public void setMaxColumn(int maxColumn) {
		this.maxColumn = maxColumn;
	}

	public Seat[][] getSeatTable() {
		return seatTable;
	}

	/**
	 * No setter checks the array against maxRow and maxColumn, so whoever fills them keeps them
	 * consistent.
	 */
	public void setSeatTable(Seat[][] seatTable) {
		this.seatTable = seatTable;
	}
}
