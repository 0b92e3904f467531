/*
 * Keeps at most one loading dialog in a static field. show closes any open one before building a
 * new translucent box with a spinning icon and optional text. dismiss closes it and clears the
 * reference, so repeated calls do no harm.
 */
package com.lorvania.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvania.R;

/**
 * 加载中对话框: 同一时间只有一个, 用静态的 show()/dismiss() 打开和关闭。
 */
public class MyProgressDialog {
	private static Dialog dialog;

	public static void show(Context context, String message, boolean cancelable,
			boolean cancelOnTouchOutside) {
		// Closing first keeps a single dialog. Without it, the earlier one would stay on screen
		// with no reference left to close it.
		dismiss();
		// Converts 16dp to pixels; at density 2 this gives 32.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);
		// 转动的加载图标
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.jlib_icon_load);
		img.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.loading_animation));
		layout.addView(img);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		// A null or empty message hides the text, so only the icon shows.
		text.setVisibility(message == null || "".equals(message) ? View.GONE
				: View.VISIBLE);
		layout.addView(text);

		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when not showing, so the next show starts fresh.
		dialog = null;
	}
}
