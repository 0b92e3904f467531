/*
 * Compound input field built from an inflated layout of icon, title and EditText, configured once
 * from XML attributes in the constructor. Afterwards callers only read and write the text, and can
 * switch it to masked password display.
 */
package com.lorvania.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvania.R;

/**
 * 带图标和标题的输入框, 属性见 R.styleable.TitleEditText。
 */
public class TitleEditText extends LinearLayout {
	private EditText edit;

	public TitleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this LinearLayout makes the icon, title and edit its children, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.custom_edittext_layout,
				this, true);
		ImageView img = (ImageView) findViewById(R.id.title_edittext_img);
		TextView title = (TextView) findViewById(R.id.title_edittext_title);
		edit = (EditText) findViewById(R.id.title_edittext_edit);
		// 一个界面有好几个同 id 的输入框, 不让系统按 id 存取它们的内容
		edit.setSaveEnabled(false);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TitleEditText);
		// A missing titleImg gives 0, and the icon is then removed from layout (GONE) instead of
		// leaving empty space.
		int imgId = a.getResourceId(R.styleable.TitleEditText_titleImg, 0);
		if (imgId != 0) {
			img.setImageResource(imgId);
		} else {
			img.setVisibility(View.GONE);
		}
		title.setText(a.getString(R.styleable.TitleEditText_title));
		edit.setHint(a.getString(R.styleable.TitleEditText_textHint));
		edit.setText(a.getString(R.styleable.TitleEditText_textContent));
		// inputType, textColor and maxLength are applied only when declared, so the layout's own
		// settings stay in place otherwise.
		if (a.hasValue(R.styleable.TitleEditText_inputType)) {
			edit.setInputType(a.getInt(R.styleable.TitleEditText_inputType, 0));
		}
		if (!a.getBoolean(R.styleable.TitleEditText_editable, true)) {
			// 只读: 不能输入也不能获得焦点(要在 setInputType 之后, 它会换回键盘监听)
			edit.setKeyListener(null);
			edit.setFocusable(false);
		}
		if (a.getBoolean(R.styleable.TitleEditText_textRightShow, false)) {
			edit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		if (a.hasValue(R.styleable.TitleEditText_textColor)) {
			edit.setTextColor(a.getColor(R.styleable.TitleEditText_textColor, 0));
		}
		if (a.hasValue(R.styleable.TitleEditText_maxLength)) {
			// Replaces any filters the EditText already had with this single length limit.
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					a.getInt(R.styleable.TitleEditText_maxLength, 0)) });
		}
		// The TypedArray must not be read after recycle.
		a.recycle();
	}

	public String getText() {
		return edit.getText().toString();
	}

	public void setText(String text) {
		edit.setText(text);
	}

	/** 输入内容显示为圆点 */
	public void hidePwd() {
		edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
}
