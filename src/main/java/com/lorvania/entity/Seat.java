/*
 * Mutable record of eight public fields with no methods, so unset fields stay null or zero.
 */
package com.lorvania.entity;

public class Seat {
	public String extId;
	public int status;
	public String name;
	public String seatId;
	public int row;
	public int flag;
	public String rowName;
	public int column;
}
