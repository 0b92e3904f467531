/*
 * Handles sign-in. loginBtn validates the phone-number username and the password length, shows a
 * loading popup and calls ApiManager.login on a worker thread. A non-empty reply is stored in the
 * static ApiManager.reqkey_value and reported as success to the main-thread handler. The handler
 * hides the popup, saves the username to the "lorvania" preferences, and then either just closes
 * or opens MainActivity depending on the "status" extra. A global-layout listener scrolls the form
 * so the login button stays above the soft keyboard, and two links open registration and the
 * code-request screen for password recovery.
 */
package com.lorvania.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.common.BaseActivity;
import com.lorvania.util.AppUtil;
import com.lorvania.util.ToastUtil;
import com.lorvania.util.ValidateUtil;

@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity {

	// 用户名
	@ViewInject(R.id.login_username_edittext)
	private EditText name_txt;

	// 密码
	@ViewInject(R.id.login_password_edittext)
	private EditText password_txt;

	// 下部的登陆按钮，用于指向
	@ViewInject(R.id.login_btn)
	private Button login_btn;
	// 从哪里跳转过来的标志位
	private String status;

	/**
	 * Copied from the fields on each login attempt and read again by the handler when saving the
	 * username, so it holds the value that was sent.
	 */
	private String name;
	private String password;

	/**
	 * Serves as the anchor view for the loading popup.
	 */
	private TextView textView;

	// 要进行移动layout
	@ViewInject(R.id.login_relative_layout)
	private RelativeLayout login_relative_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		status=this.getIntent().getStringExtra("status");
		
		textView = (TextView) findViewById(R.id.register_txt);
		textView.setText(Html.fromHtml(textView.getText().toString()));
		TextView findPwdTxt = (TextView) findViewById(R.id.find_pwd_txt);
		findPwdTxt.setText(Html.fromHtml(findPwdTxt.getText().toString()));

		// 控制布局的移动
		login_relative_layout = (RelativeLayout) findViewById(R.id.login_relative_layout);
		login_btn = (Button) findViewById(R.id.login_btn);
		// The whole form layout is scrolled, and the login button is the view kept visible above
		// the keyboard.
		controlKeyboardLayout(login_relative_layout, login_btn);
		// Status "2" overwrites the saved keys t1 and t2 with empty strings before signing in
		// again; a missing or different status leaves them as they are.
		if(!AppUtil.isEmpty(status)&&"2".equals(status)){
			//清除原来的用户名和密码
			SharedPreferences preferences = getSharedPreferences("lorvania",Context.MODE_APPEND);
			SharedPreferences.Editor editor = preferences.edit();
			try {
				editor.putString("t1", "");
				editor.putString("t2", "");
				editor.commit();
			} catch (Exception e) {
			}
		}
	}

	@OnClick(R.id.login_btn)
	public void loginBtn(View v) {
		name = name_txt.getText().toString();
		password = password_txt.getText().toString();
		// Checks stop at the first failure, in this order: empty name, phone format, then a
		// password length within 6 to 16. Each failure shows its own toast and no request is sent.
		if ("".equals(name) || name == null) {
			ToastUtil.showToast(this, "用户名不能为空！", Toast.LENGTH_SHORT);
		} else if (!ValidateUtil.isMobile(name)) {
				ToastUtil.showToast(this, "您输入的手机号码格式不对，请确认！",
						Toast.LENGTH_SHORT);
		} else if (!ValidateUtil.checkLength(password, 6, 16)) {
			ToastUtil.showToast(this, "您输入的密码有误，密码长度为6-16位！",
					Toast.LENGTH_SHORT);
		} else {
			// The worker thread captures these final copies, because the name and password fields
			// are not final.
			final String name1 = name;
			final String password1 = password;

			// 显示进度条
			showLoadPopWindow(textView);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// A null or empty reply counts as a failed login.
					String res = ApiManager.login(name1, password1);
					Message ms = new Message();
					if (res != null && !"".equals(res)) {
						// The reply is stored as the shared request key in a static field before
						// success is posted.
						ApiManager.reqkey_value = res;
						ms.obj = true;
					} else {
						ms.obj = false;
					}

					// The message is handled on the main thread, where the popup is hidden and the
					// UI updated.
					handler.sendMessage(ms);
				}
			}).start();
		}
	}

	@OnClick(R.id.register_txt)
	public void registerBtn(View v) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.find_pwd_txt)
	public void findPwd(View v) {
		// 获取验证码面板
		Intent intent = new Intent(this, ObtainCodeActivity.class);
		startActivity(intent);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideLoadPopWindow();
			// msg.obj always holds the Boolean set by the worker above.
			boolean login = (Boolean) msg.obj;
			if (login) {

				SharedPreferences preferences = getSharedPreferences("lorvania",Context.MODE_APPEND);// 获得SharedPreferences对象
				SharedPreferences.Editor editor = preferences.edit();
				try {
					editor.putString("t1", name);
					// Only the username is kept, under t1; t2 is removed.
					editor.remove("t2");// 密码不存到本地
					editor.commit();
				} catch (Exception e) {
				}
				
				// Status "1" only finishes, returning to the screen that opened login; any other
				// value, or none, starts MainActivity and then finishes so that back does not
				// return here.
				if(status!=null&&!"".equals(status)&&"1".equals(status)){
					LoginActivity.this.finish();
				}else{//正常的登陆流程
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
				}
			} else {
				// Failure feedback is left to ShowMsgUtil.
				ShowMsgUtil.showMsg(LoginActivity.this);
			}
		};
	};

	// 处理布局的上下自动移动
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		// Runs on every layout pass, including the keyboard opening and closing, so the scroll
		// offset is recomputed each time.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 获取root在窗体的可视区域
						root.getWindowVisibleDisplayFrame(rect);
						// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
						int rootInvisibleHeight = root.getRootView().getHeight()
								- rect.bottom;
						// 若不可视区域高度大于100，则键盘显示
						if (rootInvisibleHeight > 100) {
							// Example: a root view height of 1920 and a visible bottom of 1100
							// give 820 hidden pixels, so the keyboard counts as shown. With the
							// button's top at 1000 and its height 120, the form scrolls by 1120 -
							// 1100 = 20 pixels.
							int[] location = new int[2];
							// 获取scrollToView在窗体的坐标
							scrollToView.getLocationInWindow(location);
							// 计算root滚动高度，使scrollToView在可见区域的底部
							int srollHeight = (location[1] + scrollToView.getHeight())
									- rect.bottom;
							// scrollTo sets an absolute offset, so repeated layout passes do not
							// add up; scrolling back to 0 restores the form once the keyboard
							// hides.
							root.scrollTo(0, srollHeight);
						} else {
							// 键盘隐藏
							root.scrollTo(0, 0);
						}
					}
				});
	}

}
