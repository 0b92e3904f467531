/*
 * Bottom popup for choosing a picture source. Taking a photo and picking from the album go to the
 * caller's listener, while cancel dismisses the popup. It is focusable and closes on an outside
 * tap.
 */
package com.lorvania.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvania.R;

/**
 * 选择头像来源的弹出框: 拍照、从相册选择交给 listener, 取消关闭弹框。
 */
public class GetPicturePopWindow extends PopupWindow {

	public GetPicturePopWindow(Activity context, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(
				R.layout.common_sd_type_popupwindow, null),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		// Both buttons share one listener, which tells them apart by the clicked view's id. The
		// popup is not dismissed here, so the listener must close it.
		view.findViewById(R.id.common_take_photo_btn).setOnClickListener(listener);
		view.findViewById(R.id.common_from_photo_btn).setOnClickListener(listener);
		view.findViewById(R.id.common_cancel_photo_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// 有背景才能点外面关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
