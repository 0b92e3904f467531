/*
 * Drives the app's broadcast receivers under Robolectric. Each test sends a system broadcast to
 * the application and drains the main looper so the registered receivers run. It then checks what
 * they left behind: the static connection flags in Connection, or the time saved in the "system"
 * shared preferences.
 */
package com.lorvania.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorvania.AppTestBase;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network and time receivers; in this package to read Connection's flags. */
public class ReceiversTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Plays a network change: the given network becomes the active one (null: none) and the system broadcasts it. */
	private void network(Integer type, int subtype) {
		// A null type means no active network, so the receiver finds no network info at all.
		NetworkInfo info = type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
						NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so idling it runs the receivers before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void flags(boolean connect, boolean wifi, boolean mobile, String net) {
		assertEquals(connect, Connection.IS_CONNECT);
		assertEquals(wifi, Connection.IS_WIFI);
		assertEquals(mobile, Connection.IS_MOBILE);
		assertEquals(net, Connection.CUR_NET_TYPE);
	}

	@Test
	public void networkReceiverSetsTheFlags() {
		// Gives a known start value. The wifi step expects the type string left as it was, so it
		// must be "" here.
		Connection.CUR_NET_TYPE = "";
		network(ConnectivityManager.TYPE_WIFI, 0);
		flags(true, true, false, "");
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		flags(true, false, true, "2g");
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA);
		flags(true, false, true, "3g");
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		flags(true, false, true, "4g");
		// Ethernet counts as connected but as neither wifi nor mobile, and keeps "4g" from the LTE
		// step; the disconnect below keeps it too.
		network(ConnectivityManager.TYPE_ETHERNET, 0);
		flags(true, false, false, "4g");
		network(null, 0);
		flags(false, false, false, "4g");
	}

	private static String now() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + " " + c.get(Calendar.MINUTE);
	}

	@Test
	public void timerReceiverRecordsTheTime() {
		String before = now();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences sp = app.getSharedPreferences("system", Context.MODE_PRIVATE);
		// Rebuilt in now()'s shape. On the 5th at 09:07 both give "5 9 7", so the receiver is
		// expected to store unpadded numbers under day, hour and minuts.
		String saved = sp.getString("day", "") + " " + sp.getString("hour", "") + " " + sp.getString("minuts", "");
		// Either reading passes, so a minute turning between the two now() calls does not fail the
		// test.
		assertTrue(saved, saved.equals(before) || saved.equals(now()));
	}
}
