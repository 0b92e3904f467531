/*
 * Edit screen for the current user's profile. It fills name, email and birthday from the shared
 * ApiManager.user, checks the input on save, and sends the update on a worker thread. The result
 * comes back through handler, which copies the field values into ApiManager.user only after the
 * server reports success, then closes with result code 1. A second path lets the user pick a head
 * picture by camera or from the album: onActivityResult resolves the path into tplj, shrinks the
 * picture, uploads it off the main thread and reports through handlerImg.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.common.AlbumActivity;
import com.lorvania.common.BaseActivity;
import com.lorvania.custom.GetPicturePopWindow;
import com.lorvania.custom.TitleEditText;
import com.lorvania.entity.UserInfo;
import com.lorvania.util.FileUtil;
import com.lorvania.util.SingleDatePickerDialog;
import com.lorvania.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.personal_layout)
public class UpdateMyActivity extends BaseActivity {

	/** 请求相机信号 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	/** 请求相册信号 */
	private static final int CAPTURE_IMAGE_ACTIVITY_SELECTED_CODE = 2;

	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;// 返回按钮
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;// 标题
	@ViewInject(R.id.my_name_detail_txt)
	private TitleEditText my_name_detail_txt;// 姓名
	@ViewInject(R.id.my_email1_detail_txt)
	private TitleEditText my_email1_detail_txt;// 邮箱

	@ViewInject(R.id.my_bir_detail_txt)
	private EditText my_bir_detail_txt;// 出生日期

	/**
	 * Set only in onCreate from ApiManager.user, and passed unchanged to updateUser.
	 */
	private String userid;// 用户id

	private String imgPath;// 图片路径

	/**
	 * Where the camera is told to write its picture; onActivityResult reads its path, so it is set
	 * before the camera is launched.
	 */
	Uri fileUri = null;

	GetPicturePopWindow popup = null;

	File file = null;

	/**
	 * Path of the picture from the current result; it is reset at the start of each
	 * onActivityResult so an old path is not uploaded again.
	 */
	private String tplj = null;// 图片路径

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("修改个人信息");
		limage.setImageResource(R.drawable.left);
		UserInfo user = ApiManager.user;
		// 初始化数据
		if (user != null) {
			my_name_detail_txt.setText(user.getUserName());
			my_email1_detail_txt.setText(user.getEmail());
			my_bir_detail_txt.setText(user.getBirthday());
			userid = user.getUserid();
		}

		// 已设置的出生日期不能再修改
		if (user != null) {
			// A birthday already on record locks the field, so it can only be set once; a null or
			// empty birthday leaves it editable.
			if (user.getBirthday() != null && !"".equals(user.getBirthday())) {
				my_bir_detail_txt.setEnabled(false);
				my_bir_detail_txt.setFocusable(false);
			}
		} else {
			my_bir_detail_txt.setEnabled(true);
			my_bir_detail_txt.setFocusable(true);
		}
		// 屏蔽出生日期软件键盘
		my_bir_detail_txt.setFocusable(false);
		// On API level 10 or lower the input type is set to none to keep the keyboard away; above
		// that the keyboard flag is switched off through reflection, and any exception is
		// swallowed so the screen still opens.
		if (Build.VERSION.SDK_INT <= 10) {
			my_bir_detail_txt.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> c = EditText.class;
			try {
				Method method = c.getMethod("setShowSoftInputOnFocus",
						Boolean.TYPE);
				method.setAccessible(true);
				method.invoke(my_bir_detail_txt, false);
			} catch (Exception e) {
			}
			try {
				Method method2 = c.getMethod("my_bir_detail_txt", Boolean.TYPE);
				method2.setAccessible(true);
				method2.invoke(my_bir_detail_txt, false);
			} catch (Exception e) {
			}
		}
	}

	@OnClick(R.id.common_title_back_btn)
	public void backFn(View view) {
		// Result code 1 is sent on back as well as after a successful save.
		this.setResult(1, null);
		finish();// 返回上一条
	}

	/** 选择生日 **/
	@OnClick(R.id.my_bir_detail_txt)
	public void startDateFn(final View v) {
		Calendar c = Calendar.getInstance();
		// The picker always opens on today's date, not on the date already in the field.
		SingleDatePickerDialog mySingleDiaog = new SingleDatePickerDialog(
				UpdateMyActivity.this, 0,
				new SingleDatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker startDatePicker,
							int startYear, int startMonthOfYear,
							int startDayOfMonth) {
						// DatePicker months start at 0, so one is added: 15 March 1990 arrives as
						// (1990, 2, 15) and is written as 1990-3-15, with no zero padding.
						String textString = String.format("%d-%d-%d",
								startYear, startMonthOfYear + 1, startDayOfMonth);
						// 给指定的editText赋值
						my_bir_detail_txt.setText(textString);
					}

				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), false, true);
		mySingleDiaog.show();
	}

	/** 保存信息事件 */
	@OnClick(2131296585)
	public void updateFn(final View v) {
		final String name = my_name_detail_txt.getText();
		// The name must be non-empty and at most 10 characters long, so an 11-character name is
		// refused.
		if ("".equals(name)) {
			ToastUtil.showToast(UpdateMyActivity.this, "姓名不能为空！", 0);
		} else if (name.length() > 10) {
			ToastUtil.showToast(UpdateMyActivity.this, "姓名长度不能大于10位！", 0);
		} else {
			final String email = my_email1_detail_txt.getText();
			final String birthday = my_bir_detail_txt.getText().toString();
			// 正则验证email
			String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(email);
			if ("".equals(email) || matcher.matches()) {
				showLoadPopWindow(v);
				// The network call runs off the main thread, and its boolean result is boxed into
				// the message for handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean  flag = ApiManager.updateUser(userid, name, email,
								birthday);
						Message ms = new Message();
						ms.obj = flag;
						handler.sendMessage(ms);
					}
				}).start();
			} else {
				ToastUtil.showToast(UpdateMyActivity.this, "email格式不正确！", 0);
			}
		}
	}

	/** 返回显示结果 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoadPopWindow();
			Boolean flag = (Boolean)msg.obj;
			if(flag){
				// The shared user object changes only on success, so other screens see the new
				// values only after the server has accepted them.
				ApiManager.user.setUserName(my_name_detail_txt.getText());
				ApiManager.user.setEmail(my_email1_detail_txt.getText());
				ApiManager.user.setBirthday(my_bir_detail_txt.getText()
						.toString());
				ToastUtil.showToast(UpdateMyActivity.this, "修改成功！", 0);
				setResult(1, null);
				finish();
			}else{
				ShowMsgUtil.showMsg(UpdateMyActivity.this);
			}
		}
	};

	/** 上传用户头像 */
	public void uploadBtnFn(View view) {

		// The popup's listener dismisses it first, then starts either the camera, writing to a new
		// file from FileUtil, or AlbumActivity. Each has its own request code so onActivityResult
		// can tell them apart.
		popup = new GetPicturePopWindow(UpdateMyActivity.this,
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						popup.dismiss();
						switch (view.getId()) {
						case R.id.common_take_photo_btn:
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File file = FileUtil
									.getOutputMediaFile(FileUtil.MEDIA_TYPE_IMAGE);
							// The Uri is kept in a field because, when EXTRA_OUTPUT is given, the
							// camera's result does not carry the path.
							fileUri = Uri.fromFile(file);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							startActivityForResult(intent,
									CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
							break;
						case R.id.common_from_photo_btn:
							Intent intent1 = new Intent(UpdateMyActivity.this,
									AlbumActivity.class);
							startActivityForResult(intent1,
									CAPTURE_IMAGE_ACTIVITY_SELECTED_CODE);
							break;
						default:
							break;
						}
					}
				});
		popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		tplj = null;
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {

			String path = fileUri.getPath();
			tplj = path;
		}
		// The album path is taken whenever data comes back, without a result-code check. The extra
		// "selections" is a comma-separated list and only its first entry is used, so
		// "a.jpg,b.jpg," yields a.jpg.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_SELECTED_CODE && data != null) {

			String selections = data.getExtras().getString("selections");
			if (selections != null && !selections.equals("")) {
				String[] array = selections.split(",");
				selections.substring(0, selections.length() - 1);
				tplj = array[0];

			}
		}
		// Only a picture this result brought is uploaded: a cancelled camera or album sends nothing.
		if (tplj != null) {
			// The picture is reduced through FileUtil before upload, and the result is stored in
			// the field file, which the worker thread reads.
			file = FileUtil.getSmaleFileFromPath(this, tplj);
		} else {
			return;
		}
		// 请求上传接口
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ApiManager.uploadingHead(file);
				// A failed upload is posted too, so handlerImg shows the error.
				Message ms = handlerImg.obtainMessage();
				ms.obj = res;
				handlerImg.sendMessage(ms);
			}
		}).start();
	}

	/** 返回显示结果 */
	private Handler handlerImg = new Handler() {
		public void handleMessage(Message msg) {
			// A null or empty string from uploadingHead counts as failure; any other value is
			// stored as the user's new picture path.
			imgPath = (String) msg.obj;
			if (imgPath != null && !"".equals(imgPath)) {
				ApiManager.user.setImgPath(imgPath);
				ToastUtil.showToast(UpdateMyActivity.this, "头像上传成功！", 0);
			} else {
				ShowMsgUtil.showMsg(UpdateMyActivity.this);
			}
		}
	};
}
