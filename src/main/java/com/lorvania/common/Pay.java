/*
 * Declares the three payment actions an implementer provides: paying, checking, and freakPay.
 */
package com.lorvania.common;

/**
 * 支付接口
 *
 */
public interface Pay {
	/**
	 * 支付
	 */
	public void onPay();

	/**
	 * 检测
	 */
	public void onCheck();

	public void freakPay();
}
