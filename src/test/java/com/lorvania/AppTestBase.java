package com.lorvania;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvania.api.ApiManager;
import com.lorvania.api.entity.City;
import com.lorvania.common.Connection;
import com.lorvania.common.ImageLoader;
import com.lorvania.server.TicketServer;
import com.lorvania.ui.MovieFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against one ticketing-server stand-in per test run, which the
 * lorvania.server setting points the app at. The app's own static state is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String LOGGED_OUT = "2890b3d6229a4ea78f8567b6ed593bdb";
	/** The user in the stand-in's data; tests that change a user register their own. */
	public static final String USER = "13800000000", PASSWORD = "123456";

	protected static final TicketServer server;
	/** The key the app starts with, read before any test changes it. */
	private static final String START_KEY = ApiManager.reqkey_value;
	private static int users;

	static {
		try {
			server = TicketServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("lorvania.server", server.baseUrl());
	}

	@Before
	public void resetApp() {
		ApiManager.user = null;
		ApiManager.reqkey_value = START_KEY;
		ApiManager.res = null;
		ApiManager.resMsg = null;
		ApiManager.cityList = new ArrayList<City>();
		ApiManager.areaMap = new HashMap<String, List<City>>();
		MovieFragment.xzqhid = "";
		ImageLoader.mDiskLruCache = null;
		ImageLoader.mMemoryCache.evictAll();
	}

	/** Idles the main looper until cond holds, for at most 15 s. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * As a network slower than a frame would, the stand-in holds its answers to the calls that
	 * action makes (they wait on its lock) until the screen has settled.
	 */
	public static void beforeAnswers(Runnable action, BooleanSupplier settled) {
		synchronized (server) {
			action.run();
			waitFor("the screen to settle", settled);
		}
	}

	/** An adapter's rows that note a change made off the main thread. */
	public static class MainThreadRows extends ArrayList<Object> {
		public volatile boolean offMain;

		private void check() {
			offMain |= Looper.myLooper() != Looper.getMainLooper();
		}

		@Override
		public boolean add(Object o) {
			check();
			return super.add(o);
		}

		@Override
		public void add(int i, Object o) {
			check();
			super.add(i, o);
		}

		@Override
		public void clear() {
			check();
			super.clear();
		}
	}

	/** Puts MainThreadRows, with the same rows, in place of the adapter's field "list". */
	@SuppressWarnings("unchecked")
	public static MainThreadRows watchRows(Object adapter) throws ReflectiveOperationException {
		for (Class<?> c = adapter.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals("list")) {
					f.setAccessible(true);
					MainThreadRows rows = new MainThreadRows();
					rows.addAll((List<Object>) f.get(adapter));
					f.set(adapter, rows);
					return rows;
				}
		throw new NoSuchFieldException("list");
	}

	/** Runs action with the app's server address where nothing listens, as with the network down. */
	public static void offline(Runnable action) throws IOException, ReflectiveOperationException {
		Field api = Connection.class.getDeclaredField("MS_SERVER_URL");
		api.setAccessible(true);
		Object url = api.get(null);
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		api.set(null, "http://127.0.0.1:" + dead + "/ydp/app/");
		try {
			action.run();
		} finally {
			api.set(null, url);
		}
	}

	/** Whether every shown row of list has its picture (an ImageView of that id) set. */
	public static boolean picturesShown(ListView list, int imageId) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((ImageView) list.getChildAt(i).findViewById(imageId)).getDrawable() == null)
				return false;
		return true;
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Waits for the next activity that a started from itself or its fragments. */
	public static Intent waitForStarted(Activity a, Class<?> cls) {
		Intent[] next = new Intent[1];
		waitFor(cls.getSimpleName() + " started", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(cls.getName()));
		return next[0];
	}

	/** Waits until the latest toast reads text. */
	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@SuppressWarnings("unchecked")
	public static <V extends View> V view(Activity a, int id) {
		return (V) a.findViewById(id);
	}

	/** Logs the known user in through the app's own ApiManager. */
	public static void login() {
		login(USER, PASSWORD);
	}

	public static void login(String mobile, String password) {
		assertTrue("login " + mobile, ApiManager.login(mobile, password) != null);
	}

	/** Registers and logs in a new user through ApiManager and the stand-in's SMS code; returns the mobile. */
	public static String newUser() {
		String mobile = String.format("1590000%04d", ++users);
		assertTrue(ApiManager.registVerify(mobile));
		assertTrue(ApiManager.regist(mobile, PASSWORD, server.lastCode(mobile)));
		return mobile;
	}
}
