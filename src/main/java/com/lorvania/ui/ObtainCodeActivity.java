/*
 * Drives the first step of password recovery: the user enters a phone number, requests an SMS
 * code, then submits the code. Requesting a code starts a 60-second countdown that disables the
 * request view. At the same time a worker thread asks ApiManager to send the SMS and posts the
 * boolean result to handlerObtain on the main thread. Submitting verifies phone and code on a
 * worker thread, and on success handler opens FindPwdActivity for a result; when that screen
 * reports back with RES_FINDMM, this one finishes too.
 */
package com.lorvania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
import com.lorvania.common.Constants;
import com.lorvania.util.ToastUtil;
import com.lorvania.util.ValidateUtil;

/**
 * @description: 找回密码
 */

@ContentView(R.layout.activity_forgetpwd)
public class ObtainCodeActivity extends Activity{

	@ViewInject(R.id.common_title_center_txt)
	private TextView my_title;//头部
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	
	@ViewInject(R.id.et_iphone)
	private EditText et_iphone;//手机号码
	
	@ViewInject(R.id.tv_get_verification)
	private TextView tv_get_verification;//获取验证码
	
	@ViewInject(R.id.et_verif_code)
	private EditText et_verif_code;//验证码
	
	private String _verCode="";
	
	private CountDownTimer timer;//重发倒计时, 离开界面时取消
	
	/**
	 * Activity跳转接口
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen only when the reset screen started from handler returns RES_FINDMM
		// under REQ_CODE. Any other return, such as a back press, leaves the user here to retry.
		if(requestCode == Constants.REQ_CODE && resultCode == Constants.RES_FINDMM){
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods, so the
		// view fields are null until it runs and the lines below must stay after it.
		ViewUtils.inject(this);
		my_title.setText("找回密码");
		limage.setImageResource(R.drawable.left);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null until a code has been requested; cancelling it stops ticks from
		// touching the view after the screen is gone.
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
	 * 获取验证码
	 * @param v
	 */
	@OnClick(R.id.tv_get_verification)
	public void tv_get_verification(View v) {
				final String phone = et_iphone.getText().toString();
				// Checks run in order: empty, then format via ValidateUtil.isMobile, then length
				// over 11. The first failure shows a toast and returns before any timer or network
				// work starts.
				if (phone == null || "".equals(phone)) {
					ToastUtil.showToast(this, "手机号码不能为空！", Toast.LENGTH_SHORT);
					return;
				}
				if (!ValidateUtil.isMobile(phone)) {
					ToastUtil.showToast(this, "您输入的手机号码格式不对，请确认！",Toast.LENGTH_SHORT);
					return;
				}
				
				if (phone.length() > 11) {
					ToastUtil.showToast(this, "手机号码最大长度为11位！",Toast.LENGTH_SHORT);
					return;
				}
				
				//按钮定时，一分钟时间
				timer = new CountDownTimer(60*1000, 1000) {
					public void onTick(long millisUntilFinished) {
						tv_get_verification.setBackgroundColor(Color.parseColor("#AAAAAA"));
						tv_get_verification.setText(millisUntilFinished / 1000 + "秒后可重发");
						tv_get_verification.setEnabled(false);//设置不可用
					}
					public void onFinish() {
						tv_get_verification.setBackgroundColor(Color.parseColor("#EE8A13"));
						tv_get_verification.setText("获取验证码");
						tv_get_verification.setEnabled(true);//设置可用
					}
				}.start(); 

				//重新发送网络请求，获取验证码
				new Thread(new Runnable() {
					@Override
					public void run() {
							final String phone = et_iphone.getText().toString();
							//发送短信验证码
							boolean flag=ApiManager.registVerify(phone);
							// obtainMessage returns a Message already targeted at handlerObtain,
							// and obj carries the result autoboxed to Boolean.
							Message ms=handlerObtain.obtainMessage();
							ms.obj=flag;
							handlerObtain.sendMessage(ms);
							
					}
			   }).start();//启动线程
	}
	
	//获取验证码handler
	private Handler handlerObtain=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Boolean flag=(Boolean)msg.obj; 
			if(flag){//短信发送成功
				ToastUtil.showToast(ObtainCodeActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT);
			}else{
				ShowMsgUtil.showMsg(ObtainCodeActivity.this);
			}
		}
	};
	
	
	//下一步函数
	@OnClick(R.id.btn_next)
	public void btn_next(View v) {
		// Same empty and format checks as the code request, without the length check; the code
		// itself only has to be non-empty.
		final String phone=et_iphone.getText().toString();
		if (phone==null || "".equals(phone)) {
			ToastUtil.showToast(this,"手机号码不能为空！",Toast.LENGTH_SHORT);
			return;
		}
		if (!ValidateUtil.isMobile(phone)) {
			ToastUtil.showToast(this,"您输入的手机号码格式不对，请确认！",Toast.LENGTH_SHORT);
			return;
		}
		final String code=et_verif_code.getText().toString();
		if (code==null || "".equals(code)) {
			ToastUtil.showToast(this,"请输入您收到的短信验证码！",Toast.LENGTH_SHORT);
			return;
		}
		
		//提交短信验证码
		new Thread(new Runnable() {
			@Override	
			public void run() {
				boolean flag=ApiManager.checkVerity(phone, code);
				Message ms=new Message();
				ms.obj=flag;
				handler.sendMessage(ms);
			}
		}).start();
	}
	
	
	//handler
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Boolean flag=(Boolean)msg.obj; 
			if(flag){//表示短信验证成功
				ToastUtil.showToast(ObtainCodeActivity.this, "您输入的验证码正确，请设置您的新密码！", Toast.LENGTH_SHORT);
				Intent intent=new Intent(ObtainCodeActivity.this,FindPwdActivity.class);
				String phone=et_iphone.getText().toString();
				Bundle bundle=new Bundle();
				bundle.putSerializable("phone", phone);
				intent.putExtras(bundle);
				startActivityForResult(intent,Constants.REQ_CODE);
			}else{
				ShowMsgUtil.showMsg(ObtainCodeActivity.this);
			}
		}
	};
}
