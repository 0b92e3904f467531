/*
 * Serves as the base for screens and keeps a static list of live activities, adding each in
 * onCreate and removing it in onDestroy; it also records the current activity in onCreate and
 * onResume. exit finishes every listed activity and then kills the process. Each onCreate builds a
 * full-screen popup from the search layout into one static field, so the newest activity's popup
 * replaces any earlier one, and showLoadPopWindow and hideLoadPopWindow act on whatever is stored
 * there. The initTitle helpers make the title's left image finish the screen and set the centre
 * text from a string resource.
 */
package com.lorvania.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvania.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class BaseActivity extends FragmentActivity {
	public final static String LOG_TAG = "BaseActivity";
	protected ImageView searchTitleLeftImg;
	protected EditText searchTitleEditText;
	protected static EditText searchPopEditText;

	/**
	 * Static, so it spans all activities of the process. An activity stays in it from onCreate
	 * until its onDestroy runs.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();// 存放暂未销毁的activity
	private static Activity currentActivity;
	/**
	 * Shares the executor held in ImageLoader.allTaskExecutor rather than owning one, and
	 * getExecutor hands out that same object.
	 */
	private ExecutorService taskExecutor = ImageLoader.allTaskExecutor;
	protected static PopupWindow loadPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivity(this);
		setCurrentActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View searchPopupView = LayoutInflater.from(this).inflate(
				R.layout.search_layout, null);
		loadPopupWindow = new PopupWindow(searchPopupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		loadPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		loadPopupWindow.setTouchable(true);
		loadPopupWindow.setFocusable(true);
		loadPopupWindow.setOutsideTouchable(true);

	}

	public void showLoadPopWindow(View v) {
		// Builds the popup only if no activity has done so yet; otherwise it shows the one from
		// the latest onCreate.
		if (loadPopupWindow == null) {
			View searchPopupView = LayoutInflater.from(this).inflate(
					R.layout.search_layout, null);
			loadPopupWindow = new PopupWindow(searchPopupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			loadPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			loadPopupWindow.setTouchable(true);
			loadPopupWindow.setFocusable(true);
			loadPopupWindow.setOutsideTouchable(true);
		}
		if (!loadPopupWindow.isShowing()) {
			loadPopupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
		}
	}

	public void hideLoadPopWindow() {
		if (loadPopupWindow != null && loadPopupWindow.isShowing()) {
			loadPopupWindow.dismiss();
		}
	}

	public void beforeWindowClosed() {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// searchPopEditText is static and is not assigned in this class, so it must be set before
		// this runs.
		inputmanger.hideSoftInputFromWindow(searchPopEditText.getWindowToken(),
				0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Returning to a screen makes it current again, since onCreate runs only once per
		// instance.
		setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		removeActivity(this);
		super.onDestroy();
	}

	private static boolean addActivity(Activity activity) {
		return activityList.add(activity);
	}

	private static boolean removeActivity(Activity activity) {
		boolean flag = activityList.remove(activity);
		Log.i(LOG_TAG,
				"removeActivity " + activity.getClass().getSimpleName()
						+ activityList.size());
		return flag;
	}

	public static List<Activity> getActivities() {
		// Returns a copy, so exit can walk the list while each finish leads to onDestroy removing
		// entries from the original.
		return new ArrayList<Activity>(activityList);
	}

	// 完全退出
	public static void exit() {
		// killProcess follows right after this loop, so an activity's onDestroy may never get to
		// run.
		List<Activity> activities = getActivities();
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
				Log.i(LOG_TAG,
						"Activity " + activity.getClass() + " is finished!!!");
			}
		}
		// 完全结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static void setCurrentActivity(Activity activity) {
		if (activity != null) {
			Log.i(LOG_TAG, "currentActivity=" + activity.getClass());
		}
		currentActivity = activity;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public void initTitle(View view, int centerTxt) {
		ImageView iv = (ImageView) view
				.findViewById(R.id.common_title_left_img);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		TextView commonCenterText = (TextView) view
				.findViewById(R.id.common_title_center_txt);
		commonCenterText.setText(getString(centerTxt));
	}

	public void initTitle(int centerTxt) {
		ImageView iv = (ImageView) findViewById(R.id.common_title_left_img);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		TextView commonCenterText = (TextView) findViewById(R.id.common_title_center_txt);
		commonCenterText.setText(getString(centerTxt));
	}

	public ExecutorService getExecutor() {
		return taskExecutor;
	}

}
