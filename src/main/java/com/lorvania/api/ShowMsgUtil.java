/*
 * Toasts the last message stored on ApiManager, or the network text if there is none, then clears
 * the stored response.
 */
package com.lorvania.api;

import android.content.Context;
import android.widget.Toast;

import com.lorvania.R;
import com.lorvania.util.AppUtil;
import com.lorvania.util.ToastUtil;

/**
 * 接口调用失败的提示
 */
public class ShowMsgUtil {

	/**
	 * 提示服务器返回的信息，没有时提示网络不可用；提示后清掉，免得下次失败还提示这条
	 */
	public static void showMsg(Context context) {
		String msg = ApiManager.resMsg;
		if (AppUtil.isEmpty(msg)) {
			msg = context.getString(R.string.network_is_gone);
		}
		// Both shared fields are cleared before the toast, so a later failure without its own
		// message shows the network text.
		ApiManager.res = null;
		ApiManager.resMsg = null;
		ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
	}
}
