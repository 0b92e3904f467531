/*
 * Serializable data holder for a cinema's name, address and telephone, all plain strings stored
 * without checks; each is null until set.
 */
package com.lorvania.entity;

import java.io.Serializable;

/**
 * 样例影院
 */
public class Cinema implements Serializable {

	// 影院名称
	private String name;

	// 地址
	private String address;

	// 联系电话
	private String telephone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
