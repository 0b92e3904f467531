/*
 * Pulls the resultStatus code out of the raw text returned after an Alipay payment.
 */
package com.lorvania.alipay;

/**
 * 支付宝返回结果：resultStatus={…};memo={…};result={…}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String prefix = "resultStatus={";
		int start = rawResult.indexOf(prefix);
		if (start >= 0) {
			start += prefix.length();
			int end = rawResult.indexOf('}', start);
			// For "resultStatus={9000};memo={}" this keeps "9000". A null input, a missing prefix
			// or a missing closing brace leaves resultStatus null.
			if (end >= start) {
				resultStatus = rawResult.substring(start, end);
			}
		}
	}

	/**
	 * 9000 支付成功，8000 等待确认，其他为失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
