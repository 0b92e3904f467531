/*
 * Title-less dialog holding one DatePicker preset to the given date. Only its finish button
 * reports the picked date to the callback, and it then closes the dialog.
 */
package com.lorvania.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.lorvania.R;

/**
 * 选择一个日期的对话框, 按"完成"把选中的日期交给 listener。
 */
public class SingleDatePickerDialog extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear,
				int startMonthOfYear, int startDayOfMonth);
	}

	private DatePicker datePicker;

	/**
	 * calendarViewShown / spinnersShown: 布局里的 DatePicker 是否显示日历、是否显示滚轮。
	 */
	public SingleDatePickerDialog(Context context, int theme,
			final OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean calendarViewShown, boolean spinnersShown) {
		super(context, theme);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_date_picker_dialog);
		datePicker = (DatePicker) findViewById(R.id.datePickerStart);
		// Months are zero-based, as in DatePicker. There is no change listener; the date is read
		// only when finish is pressed.
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		datePicker.setCalendarViewShown(calendarViewShown);
		datePicker.setSpinnersShown(spinnersShown);
		findViewById(R.id.finish_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						datePicker.clearFocus();// 让正在输入的数字生效
						// callBack is used without a null check.
						callBack.onDateSet(datePicker, datePicker.getYear(),
								datePicker.getMonth(), datePicker.getDayOfMonth());
						dismiss();
					}
				});
	}
}
