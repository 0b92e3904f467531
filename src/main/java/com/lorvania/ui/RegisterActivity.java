/*
 * Collects a phone number, a password entered twice and an SMS code, then registers the account.
 * The code button only requires a non-empty phone; it starts a 60-second countdown on
 * identifying_code_btn and requests the SMS on a worker thread, reporting through handlerObtain.
 * The register button validates every field, shows BaseActivity's loading popup and calls
 * ApiManager.regist on a worker thread. handler then hides the popup and either opens MainActivity
 * and finishes or shows the failure message. The image clicks each clear their matching field.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lorvania.custom.TitleEditText;
import com.lorvania.util.ToastUtil;
import com.lorvania.util.ValidateUtil;

@ContentView(R.layout.register)
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.common_title_center_txt)
	private TextView title;//头部
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	
	@ViewInject(R.id.register_phone_edittext)
	private TitleEditText phone_edittext;
	@ViewInject(R.id.register_password_edittext)
	private TitleEditText password_edittext;
	@ViewInject(R.id.register_confirm_password_edittext)
	private TitleEditText confirm_pwd_edittext;
	@ViewInject(R.id.register_identifying_code_edittext)
	private TitleEditText identifying_code;
	
	@ViewInject(R.id.register_identifying_code_btn)
	private Button identifying_code_btn;
	
	@ViewInject(R.id.register_atonce_btn)
	private Button register_atonce_btn;
	
	private CountDownTimer timer;//重发倒计时, 离开界面时取消
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills the fields and binds the click methods, so it must precede the field
		// uses below.
		ViewUtils.inject(this);
		title.setText("注册");
		limage.setImageResource(R.drawable.left);
		// Only the two password fields get hidePwd; the phone and code fields keep their default
		// display.
		password_edittext.hidePwd();
		confirm_pwd_edittext.hidePwd();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null until a code has been requested; cancelling it stops ticks from updating
		// the button after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	//返回函数
	@OnClick(R.id.common_title_left_img)
	public void backFn(View v) {
		this.finish();
	}
	
	/**
	 * 输入框事件
	 * @param v
	 */
	//手机输入框
	@OnClick(R.id.title_phone_image)
	public void mobilePhoneFn(View v) {
		// Tapping the image in a TitleEditText row empties that row; the four handlers differ only
		// in the field they clear.
		phone_edittext.setText("");
	}
	@OnClick(R.id.title_pwd_image)
	public void passwordFn(View v) {
		password_edittext.setText("");
	}
	@OnClick(R.id.title_confirm_pwd_image)
	public void confirmPasswordFn(View v) {
		confirm_pwd_edittext.setText("");
	}
	@OnClick(R.id.title_identifying_code_image)
	public void identifyingFn(View v){
		identifying_code.setText("");
	}

	/**
	 * 注册监听事件
	 */
	@OnClick(R.id.register_atonce_btn)
	public void atonceRegisterBtnFn(View v) {
		
		String phone=phone_edittext.getText();
		// Validation order: non-empty phone, isMobile, each password within checkLength 6 and 16,
		// equal passwords, then a non-empty code of at most 8 characters. The first failure toasts
		// and returns, so no request is sent.
		if (phone==null || phone.equals("")) {
			ToastUtil.showToast(RegisterActivity.this,"请输入您的手机号码！",Toast.LENGTH_SHORT);
			return;
		}
		if (!ValidateUtil.isMobile(phone)) {
			ToastUtil.showToast(RegisterActivity.this, "您输入的手机号码格式不对，请确认！",Toast.LENGTH_SHORT);
			return;
		}
		
		String password=password_edittext.getText();
		String confirm_password=confirm_pwd_edittext.getText();
		
		if (!ValidateUtil.checkLength(password, 6, 16)) {
			ToastUtil.showToast(RegisterActivity.this,"密码长度为6-16位！",Toast.LENGTH_SHORT);
			return;
		}
		
		
		// The confirmation is length-checked before the comparison, so a 5-character confirmation
		// is reported as a length error, not as a mismatch.
		if (!ValidateUtil.checkLength(confirm_password, 6, 16)) {
			ToastUtil.showToast(RegisterActivity.this,"密码长度为6-16位！",Toast.LENGTH_SHORT);
			return;
		}
		
		//二次密码是否一致
		if (!password.equals(confirm_password)) {
			ToastUtil.showToast(RegisterActivity.this, "您两次输入的密码不一致，请重新输入！",Toast.LENGTH_SHORT);
			return;
		}
		
		final String yzm=identifying_code.getText();
		
		if (yzm==null || yzm.equals("")) {
			ToastUtil.showToast(RegisterActivity.this, "请输入您接收到的注册验证码！",Toast.LENGTH_SHORT);
			return;
		}
		// A 9-character code, for example, is rejected here without contacting the server.
		if(yzm.length()>8){
			ToastUtil.showToast(RegisterActivity.this,"您输入的注册验证码有误！", Toast.LENGTH_SHORT);
			return;
		}
		
		//进入注册环节
		showLoadPopWindow(password_edittext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// regist receives the three values validated above; the boolean result reaches
				// handler as a Boolean in msg.obj.
				boolean flag=ApiManager.regist(phone, password, yzm);
				Message mes=handler.obtainMessage();
				mes.obj=flag;
				handler.sendMessage(mes);
			}
		}).start();

	}
	
	//注册handler
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideLoadPopWindow();
			Boolean login=(Boolean)msg.obj;
			if(login){
				Intent intent=new Intent(RegisterActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}else{//失败返回消息提示
				ShowMsgUtil.showMsg(RegisterActivity.this);
			}
		}
	};
	
	
	/**
	 * 获取验证码事件
	 * @param v
	 */
	@OnClick(R.id.register_identifying_code_btn)
	public void obtainIdentifyingBtnFn(View v) {
		
		// Unlike registration, only emptiness is checked here, so any non-empty text starts the
		// countdown and the request.
		final String phone=phone_edittext.getText().toString();
		if (phone== null|| phone.equals("")) {
			ToastUtil.showToast(RegisterActivity.this,"请输入您的手机号码！",Toast.LENGTH_SHORT);
			return;
		}
		
		//按钮定时，一分钟时间
		timer = new CountDownTimer(60*1000, 1000) {
			public void onTick(long millisUntilFinished) {
				identifying_code_btn.setBackgroundColor(Color.parseColor("#AAAAAA"));
				identifying_code_btn.setEnabled(false);
				identifying_code_btn.setText(millisUntilFinished / 1000 + "秒后可重发");
			}
			public void onFinish() {
				identifying_code_btn.setBackgroundColor(Color.parseColor("#EE8A13"));
				identifying_code_btn.setEnabled(true);
				identifying_code_btn.setText("获取验证码");
			}
		}.start(); 
		
		//再次后台发送请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean flag=ApiManager.registVerify(phone);
				Message mes=handlerObtain.obtainMessage();
				mes.obj=flag;
				handlerObtain.sendMessage(mes);
			}
		}).start();//启动线程
	}
	

	//获取验证码handler
	private Handler handlerObtain=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Boolean login=(Boolean)msg.obj;
			if(login){
				ToastUtil.showToast(RegisterActivity.this, "短信验证码已成功发送，请注意查收！",Toast.LENGTH_SHORT);
			}else{
				ShowMsgUtil.showMsg(RegisterActivity.this);
			}
		}
	};

}
