/*
 * Presents a form for entering a coupon code and password. onCreate injects the views, sets the
 * title and pre-fills both fields. Pressing the exchange button opens MyCouponDetailActivity with
 * status "2" and literal movie, cinema, ticket-count, phone and price extras. The left title area
 * closes the screen.
 */
package com.lorvania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.common.BaseActivity;
import com.lorvania.custom.TitleEditText;

/**
 * 手动输入优惠券
 * @name：MyCouponAutoInputActivity
 * @package：com.lorvania.ui
 */
@ContentView(R.layout.mycoupon_autoinput)
public class MyCouponAutoInputActivity extends BaseActivity {

	//编码
	@ViewInject(R.id.mycoupon_autoinput_exchange_code_edittext)
	private TitleEditText exchange_code_edittext;
	//密码
	@ViewInject(R.id.mycoupon_autoinput_exchange_password_code_edittext)
	private TitleEditText password_code_edittext;
	//立即兑换
	@ViewInject(R.id.mycoupon_autoinput_exchange_btn)
	private Button exchange_btn;
	
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	
	
	//返回事件
	@OnClick(R.id.common_title_left_layout)
	public void backFn(View v){
		finish();
	}
	
	//立即兑换事件
	@OnClick(R.id.mycoupon_autoinput_exchange_btn)
	public void atonceExchangeFn(View v){
		// Status is "2" here, while rows in MyCouponActivity send "1"; the remaining keys are the
		// same ones those rows send.
		Intent intent = new Intent(MyCouponAutoInputActivity.this,MyCouponDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("status", "2");
		bundle.putSerializable("moviename", "速度与激情7");
		bundle.putSerializable("address", "示例市示例区示例路1号");
		bundle.putSerializable("cinemaname", "示例影院");
		bundle.putSerializable("number", "1");
		bundle.putSerializable("telephone", "10000000000");
		bundle.putSerializable("money", "76");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the setText and setImageResource calls, since the injected fields are
		// null until then.
		ViewUtils.inject(this);
		
		title.setText("手动输入优惠券");
		limage.setImageResource(R.drawable.left);
		
		// Both fields are pre-filled so the form opens with text already in place.
		exchange_code_edittext.setText("2015043025895");
		password_code_edittext.setText("COUPON_PASSWORD_PLACEHOLDER");
		
		
	}
}
