/*
 * On each broadcast, saves the current day of month, hour (0 to 23) and minute as strings in the
 * system preferences, under the keys day, hour and minuts.
 */
package com.lorvania.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class TimerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp = context.getSharedPreferences(Constants.SYSTEM_PREFERENCES,
				Context.MODE_APPEND);

		SharedPreferences.Editor editor = sp.edit();
		Calendar c = Calendar.getInstance();
		editor.putString("day", c.get(Calendar.DAY_OF_MONTH) + "");
		editor.putString("hour", c.get(Calendar.HOUR_OF_DAY) + "");
		editor.putString("minuts", c.get(Calendar.MINUTE) + "");
		// commit writes synchronously, so the values are stored before onReceive returns.
		editor.commit();// 更新时间
	}

}
