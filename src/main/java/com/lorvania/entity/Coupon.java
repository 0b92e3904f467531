/*
 * Holds six values as plain strings, each read and written through its own getter and setter with
 * no validation or conversion. Any number or period therefore arrives and leaves as text, and any
 * parsing is left to callers. Each field stays null until its setter runs.
 */
package com.lorvania.entity;

public class Coupon {

	private String sykx_text;

	// 面值
	private String mz;

	private String djj;

	// 积分
	private String jf;

	private String syqk;

	// 有效期
	private String yxq;

	public String getSykx_text() {
		return sykx_text;
	}

	public void setSykx_text(String sykx_text) {
		this.sykx_text = sykx_text;
	}

	public String getMz() {
		return mz;
	}

	public void setMz(String mz) {
		this.mz = mz;
	}

	public String getDjj() {
		return djj;
	}

	public void setDjj(String djj) {
		this.djj = djj;
	}

	public String getJf() {
		return jf;
	}

	public void setJf(String jf) {
		this.jf = jf;
	}

	public String getSyqk() {
		return syqk;
	}

	public void setSyqk(String syqk) {
		this.syqk = syqk;
	}

	public String getYxq() {
		return yxq;
	}

	public void setYxq(String yxq) {
		this.yxq = yxq;
	}

}
