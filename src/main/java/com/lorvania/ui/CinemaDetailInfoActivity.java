/*
 * Shows a detail page for one cinema. onCreate injects the views and reads a Movie and a Cinema
 * from the launching intent's serializable extras. It fills the poster, name, address and phone
 * from them, and sets the title, red notices, tip paragraph and black feature labels to constant
 * text. The back icon closes the screen, and any of the three bottom buttons opens
 * RegisterActivity.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.lorvania.entity.Cinema;
import com.lorvania.entity.Movie;

@ContentView(R.layout.cinema_detail_info)
public class CinemaDetailInfoActivity extends BaseActivity{

	//中间标题
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	//左边图标
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	//详情中的内容
	//电影信息
	// 电影图片
	@ViewInject(R.id.cinema_detail_movie_info_img)
	private ImageView moveImg;
	// 影院名称
	@ViewInject(R.id.cinema_detail_info_name_txt)
	private TextView cinema_name;
	// 影院详细地址
	@ViewInject(R.id.cinema_detail_info_address_txt)
	private TextView cinema_address;
	// 影院联系方式
	@ViewInject(R.id.cinema_detail_info_cellphone_txt)
	private TextView cinema_cellphone;
	// 红色提示标签
	@ViewInject(R.id.cinema_detail_info_red_one_txt)
	private TextView one_txt;
	@ViewInject(R.id.cinema_detail_info_red_two_txt)
	private TextView two_txt;
	@ViewInject(R.id.cinema_detail_info_red_three_txt)
	private TextView three_txt;
	@ViewInject(R.id.cinema_detail_info_red_four_txt)
	private TextView four_txt;
	// 提示内容
	@ViewInject(R.id.cinema_detail_info_tips_content_txt)
	private TextView tips_content_txt;
	// 黑色的特色部分
	@ViewInject(R.id.cinema_detail_special_one_black_txt)
	private TextView special_one_txt;
	@ViewInject(R.id.cinema_detail_special_two_black_txt)
	private TextView special_two_txt;
	@ViewInject(R.id.cinema_detail_special_three_black_txt)
	private TextView special_three_txt;
	@ViewInject(R.id.cinema_detail_special_four_black_txt)
	private TextView special_four_txt;
	
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate comes first, then ViewUtils.inject sets the layout from @ContentView and
		// fills every @ViewInject field; each setText below depends on that having run.
		super.onCreate(savedInstanceState);
		//注入，相当于findviewbyid
		ViewUtils.inject(this);
		
		title.setText("样例剧场");
		limage.setImageResource(R.drawable.left);
		
		//得到前一个页面的数据
		Movie movie=(Movie)this.getIntent().getSerializableExtra("movie");
		// Both extras are cast without a check, so the caller must put a Movie under "movie" and a
		// Cinema under "cinema"; if either is absent the getters below throw NullPointerException.
		Cinema cinema=(Cinema)this.getIntent().getSerializableExtra("cinema");
		
		// The movie's image URL is used as a drawable resource id, so it must hold a decimal
		// integer string, e.g. "12" becomes id 12; any other text makes Integer.valueOf throw
		// NumberFormatException.
		moveImg.setImageResource(Integer.valueOf(movie.getImageUrl()));
		cinema_name.setText(cinema.getName());
		cinema_address.setText(cinema.getAddress());
		cinema_cellphone.setText(cinema.getTelephone());
		
		// These notice labels, the tip paragraph and the feature labels below are constant text,
		// the same for every cinema and movie passed in.
		one_txt.setText("无需预约，消费高峰时可能需要等位");
		two_txt.setText("现场选座，情侣座/VIP厅观影/见面会/首映式不可用,4k厅可以用");
		three_txt.setText("限购限用提醒");
		four_txt.setText("每张电影券仅限兑换观影当日电影");
		
		tips_content_txt.setText("1.2米（含）以下儿童在承认陪同下可免费观看2D电影，无座位，无3D眼镜，"
				+"且每位承认限带1名儿童，1.2米（不含）以上儿童无优惠，需独立使用1张电影券");
		
		special_one_txt.setText("3D");
		special_two_txt.setText("免费Wifi");
		special_three_txt.setText("自动取票");	
		special_four_txt.setText("免费提供3D眼镜，无需押金");	
	}

	@OnClick(R.id.common_title_left_img)
	public void backFn(View view){
		// Finishing returns to the launching screen without setting a result.
		this.finish();
	}
	
	//底部的几个按钮的触发
	@OnClick({R.id.cinema_detail_bottom_txt_one,R.id.cinema_detail_bottom_txt_two,R.id.cinema_detail_bottom_txt_three})
	public void registerBtnFn(View view){
		// All three bottom buttons share this handler and the clicked view is not inspected, so
		// each one opens the same registration screen.
		Intent intent = new Intent(this,RegisterActivity.class);
		this.startActivity(intent);
	}
	
}
