/*
 * Updates the static flags in Connection on each connectivity broadcast, from the active network:
 * connected wifi, connected mobile with a coarse generation label, another connected type, or
 * disconnected.
 */
package com.lorvania.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 得到网络连接信息
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断是否连接
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		// No active network, or one still connecting or suspended, counts as disconnected and
		// clears all three flags.
		if (networkInfo != null && networkInfo.isConnected()) {// 有网络
			// IS_WIFI or IS_MOBILE is set only for these two types; any other connected type
			// leaves both false with IS_CONNECT true.
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
				Connection.IS_CONNECT = true;
				Connection.IS_WIFI = true;
				Connection.IS_MOBILE = false;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 移动网络
				Connection.IS_CONNECT = true;
				Connection.IS_WIFI = false;
				Connection.IS_MOBILE = true;
				int networkType = networkInfo.getSubtype();// 根据网络类型赋值
				// CUR_NET_TYPE changes only for the listed subtypes; any other subtype, and the
				// wifi, other and disconnected cases, keep its previous value.
				switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:// gprs,2G
					case TelephonyManager.NETWORK_TYPE_EDGE:// edge,2G
					case TelephonyManager.NETWORK_TYPE_CDMA:// cdma,2G
						Connection.CUR_NET_TYPE = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:// umts,3G
					case TelephonyManager.NETWORK_TYPE_HSDPA:// hsdpa,3G
					case TelephonyManager.NETWORK_TYPE_EVDO_0:// evdo_0,3G
					case TelephonyManager.NETWORK_TYPE_EVDO_A:// evdo_a,3G
					case TelephonyManager.NETWORK_TYPE_EVDO_B:// evdo_b,3G
						Connection.CUR_NET_TYPE = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:// lte,4G
						Connection.CUR_NET_TYPE = "4g";
				}
			} else {// 未知
				Connection.IS_CONNECT = true;
				Connection.IS_WIFI = false;
				Connection.IS_MOBILE = false;
			}
		} else {// 无网络
			Connection.IS_CONNECT = false;
			Connection.IS_WIFI = false;
			Connection.IS_MOBILE = false;
		}
	}

}
