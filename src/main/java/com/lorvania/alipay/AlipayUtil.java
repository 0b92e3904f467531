/*
 * Builds the order string for a mobile Alipay payment and signs it with the merchant RSA key held
 * in the constants. getOrderInfo adds the merchant values to the per-order arguments, sign turns
 * any string into a Base64 signature, and getSignType gives the matching pair. No state is kept
 * between calls.
 */
package com.lorvania.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息和签名
 */
public class AlipayUtil {
	// 商户PID（占位）
	public static final String PARTNER = "*****";
	// 商户收款账号（占位）
	public static final String SELLER = "*****";
	// 商户私钥，pkcs8 格式（占位）
	public static final String RSA_PRIVATE = "*****";
	// 服务器异步通知地址（占位）
	public static final String NOTIFY_URL = "*****";

	/**
	 * 订单信息
	 */
	public static String getOrderInfo(String subject, String body, String price, String tradeNo,
			String timeout) {
		// Each pair has the form key="value" and pairs are joined by &. Values go in as given, so
		// none may contain a double quote.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"" + timeout + "\"";
		return orderInfo;
	}

	/**
	 * RSA-SHA1 签名，Base64；私钥无法读取时返回空签名
	 */
	public static String sign(String content) {
		// The key is decoded from Base64 and rebuilt on every call. Any failure, such as an
		// unreadable key or null content, ends in the catch and yields "".
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no trailing newline.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
