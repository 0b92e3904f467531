/*
 * Sets a new password for a phone number taken from the launching intent's extras. saveBtn checks
 * the phone and then both password fields in turn, and stops with a toast at the first failure.
 * Only when every check passes does it start a thread that calls ApiManager.updatePass. The thread
 * posts the boolean result to the handler, which runs on the main thread and shows success or
 * failure. On success it also sets result code Constants.RES_FINDMM and closes the screen.
 */
package com.lorvania.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.common.Constants;
import com.lorvania.custom.TitleEditText;
import com.lorvania.util.ToastUtil;
import com.lorvania.util.ValidateUtil;

@ContentView(R.layout.forgetpwd_layout)
public class FindPwdActivity extends Activity {
	// 左边向左的图片
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	// 中间title
	@ViewInject(R.id.common_title_center_txt)
	private TextView my_title;

	// 自定义的编辑类型
	@ViewInject(R.id.update_new_pwd_txt)
	private TitleEditText update_new_pwd_txt;
	@ViewInject(R.id.update_new_confirm_txt)
	private TitleEditText update_new_confirm_txt;

	// 手机号码
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		my_title.setText("找回密码");
		Bundle bundle = getIntent().getExtras();
		limage.setImageResource(R.drawable.left);
		if (bundle != null) {
			phone = bundle.getString("phone");
		}
		// Both fields mask their input as passwords.
		update_new_pwd_txt.hidePwd();
		update_new_confirm_txt.hidePwd();
	}

	@OnClick(R.id.common_title_left_img)
	public void backFn(View view) {
		this.finish();
	}

	@OnClick(R.id.update_save)
	public void saveBtn(View view) {
		final String new_pwd = update_new_pwd_txt.getText().toString();
		String confirm_pwd = update_new_confirm_txt.getText().toString();
		if ("".equals(phone) || phone == null) {
			ToastUtil.showToast(this, "手机号码不能为空！", Toast.LENGTH_SHORT);
		} else {
			if (!ValidateUtil.isMobile(phone)) {
				ToastUtil.showToast(this, "您输入的手机号码格式不对，请确认！",
						Toast.LENGTH_SHORT);
			} else {
				// Each field must pass checkLength with bounds 6 and 16 before the two are
				// compared, so a mismatch is reported only once both lengths are acceptable.
				if (!ValidateUtil.checkLength(new_pwd, 6, 16)) {
					ToastUtil.showToast(this, "密码长度为6-16位！", Toast.LENGTH_SHORT);
				} else {
					// 确认密码验证
					if (!ValidateUtil.checkLength(confirm_pwd, 6, 16)) {
						ToastUtil.showToast(this, "密码长度为6-16位！",
								Toast.LENGTH_SHORT);
					} else {
						// 发送网络请求，返回密码修改成功
						if (!confirm_pwd.equals(new_pwd)) {
							ToastUtil.showToast(this, "您两次输入的密码不一致，请重新输入！",
									Toast.LENGTH_SHORT);
						} else {
							// 网络验证

							 new Thread(new Runnable() {
							
							 @Override
							 public void run() {
							 // The network call runs on this worker thread because networking on
							 // the main thread is refused by Android; the second argument is
							 // passed as an empty string.
							 boolean flag =
							 ApiManager.updatePass(phone, "",
							 new_pwd);
							 // The result travels in msg.obj as a Boolean, which handleMessage
							 // unboxes.
							 Message ms = handler.obtainMessage();
							 ms.obj = flag;
							 handler.sendMessage(ms);
							 }
							 }).start();
						}
					}
				}
			}
		}
	}

	// 更新网络返回值处理
	private Handler handler = new Handler() {
		// The handler is created during field initialization on the main thread, so it is bound to
		// the main looper and the toasts and finish run there.
		@Override
		public void handleMessage(android.os.Message msg) {
			Boolean flag = (Boolean) msg.obj;
			if (flag) {
				ToastUtil.showToast(FindPwdActivity.this, "修改成功！",
						Toast.LENGTH_SHORT);
				// Lets the caller learn through onActivityResult that the password was reset.
				FindPwdActivity.this.setResult(Constants.RES_FINDMM);
				FindPwdActivity.this.finish();
			} else {
				ToastUtil.showToast(FindPwdActivity.this, "修改失败！",
						Toast.LENGTH_SHORT);
			}
		};
	};

}
