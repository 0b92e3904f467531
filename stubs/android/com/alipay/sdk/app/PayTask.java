/*
 * Stand-in for the Alipay SDK's PayTask: the real one hands the order to the Alipay client and its
 * billing service, which can't be had here. This one takes no money and always answers unpaid
 * (resultStatus 6001, cancelled); nothing in it turns the answer to paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * 支付，返回 resultStatus={…};memo={…};result={…}
	 */
	public String pay(String payInfo) {
		return "resultStatus={6001};memo={支付未完成（支付宝替身不收款）};result={}";
	}
}
