/*
 * Password change screen. It reads the phone number, the old password and the new password twice,
 * checks them in order, and stops with a toast at the first failure. When every check passes,
 * ApiManager.updatePass runs on a worker thread and posts its boolean to handler. On success,
 * handler opens LoginActivity and closes this screen; otherwise it shows the shared error message.
 */
package com.lorvania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.custom.TitleEditText;
import com.lorvania.util.ToastUtil;
import com.lorvania.util.ValidateUtil;

@ContentView(R.layout.updatepwd_layout)
public class UpdatePwdActivity extends Activity {

	@ViewInject(R.id.common_title_center_txt)
	private TextView my_title;// 标题
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	@ViewInject(R.id.update_phone_txt)
	private TitleEditText update_phone_txt;
	@ViewInject(R.id.update_old_pwd_txt)
	private TitleEditText update_old_pwd_txt;
	@ViewInject(R.id.update_new_pwd_txt)
	private TitleEditText update_new_pwd_txt;
	@ViewInject(R.id.update_new_confirm_txt)
	private TitleEditText update_new_confirm_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		my_title.setText("修改密码");
		limage.setImageResource(R.drawable.left);
		
		//隐藏密码
		update_new_pwd_txt.hidePwd();
		update_new_confirm_txt.hidePwd();
		update_old_pwd_txt.hidePwd();
	}

	@OnClick(R.id.common_title_back_btn)
	public void backFn(View view) {
		finish();// 返回上一条
	}

	@OnClick(R.id.btn_save)
	public void saveBtn(View view) {

		final String phone = update_phone_txt.getText().toString();
		// The phone number must be present and pass ValidateUtil.isMobile before any password is
		// looked at.
		if (phone == null || "".equals(phone)) {
			ToastUtil.showToast(UpdatePwdActivity.this, "手机号码不能为空！", 0);
		} else if (!ValidateUtil.isMobile(phone)) {
			ToastUtil.showToast(UpdatePwdActivity.this, "您输入的手机号码格式不对，请确认！", 0);
		} else {
			final String old_pwd = update_old_pwd_txt.getText().toString();
			// The old password, the new password and the confirmation must each fall in the 6 to
			// 16 range of ValidateUtil.checkLength.
			if (!ValidateUtil.checkLength(old_pwd, 6, 16)) {
				ToastUtil.showToast(UpdatePwdActivity.this, "您输入的密码有误，密码的长度为6-16位！",
						0);
			} else {
				final String new_pwd = update_new_pwd_txt.getText().toString();
				String confirm_pwd = update_new_confirm_txt.getText().toString();

				// 验证两次输入的密码
				if (!ValidateUtil.checkLength(new_pwd, 6, 16)) {
					ToastUtil.showToast(UpdatePwdActivity.this, "密码长度为6-16位！",
							0);
				} else if (!ValidateUtil.checkLength(confirm_pwd, 6, 16)) {
					ToastUtil.showToast(UpdatePwdActivity.this, "密码长度为6-16位！",
							0);
				} else if (!confirm_pwd.equals(new_pwd)) {
					ToastUtil.showToast(UpdatePwdActivity.this,"您两次输入的密码不一致，请重新输入！",0);
				} else {
					// 修改密码
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean flag = ApiManager.updatePass(phone, old_pwd,
									new_pwd);
							Message ms = handler.obtainMessage();
							ms.obj = flag;
							handler.sendMessage(ms);
						}
					}).start();
				}
			}
		}
	}

	/** 返回显示结果 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Boolean flag = (Boolean) msg.obj;
			if (flag) {
				ToastUtil.showToast(UpdatePwdActivity.this, "修改成功！", 0);
				// 跳转到登录页面
				Intent intent = new Intent(UpdatePwdActivity.this,
						LoginActivity.class);
				// On success LoginActivity is opened and this screen is finished, so pressing back
				// does not return to it.
				startActivity(intent);
				finish();// 销毁当前activity
			} else {
				ShowMsgUtil.showMsg(UpdatePwdActivity.this);
			}
		}
	};
}
