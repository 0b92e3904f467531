/*
 * Shows the empty state of the coupon screen. onCreate titles it 我的优惠券, sets the back icon and
 * fills the no-coupon message, and the back icon finishes the activity.
 */
package com.lorvania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.common.BaseActivity;

/**
 * 没有优惠券
 */
@ContentView(R.layout.mycoupon_nocoupon)
public class MyNoCouponActivity extends BaseActivity{
	
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
    
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	
	@ViewInject(R.id.mycoupon_nocoupon_no_txt)
	private TextView nocoupon_no_txt;
	
	@OnClick(R.id.common_title_left_img)
	public void backFn(View v){
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the setText calls, because the injected views are null until then.
		ViewUtils.inject(this);
		title.setText("我的优惠券");
		limage.setImageResource(R.drawable.left);
		nocoupon_no_txt.setText("~~亲，你还没有优惠券~~~");
	}
}
