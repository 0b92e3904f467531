/*
 * Shows the user's coupon list. onCreate reads status and, when tag is "1", the movie and cinema
 * extras. It then injects the views, attaches MyCouponAdapter to the list and starts
 * MyCouponLoader. The loader's onPostExecute appends the returned coupons to the adapter and
 * refreshes the list. Each row's use button opens MyCouponDetailActivity with the movie extras
 * saved in onCreate and status "1". The title bar's left area closes the screen, and its right
 * area opens MyCouponAutoInputActivity.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.common.BaseActivity;
import com.lorvania.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 * @name：MyCouponActivity
 * @package：com.lorvania.ui
 */
@ContentView(R.layout.mycoupon)
public class MyCouponActivity extends BaseActivity {
	//电影名称
	private String moviename = "";
	//影院名称
	private String cinemaname = "";
	//影院地址
	private String address = "";
	//价钱
	private String money = "";
	//电话
	private String telephone = "";
	//票数
	private String number = "";
	//状态
	private String status = "";
	
	//ListView，数据加载适配器Adapter,用于我的优惠券的加载
	@ViewInject(R.id.mycoupon_listview)
	private ListView listView;
	/**
	 * Created in onCreate before the loader is started, so it is already set when onPostExecute
	 * appends to it.
	 */
	private MyCouponAdapter myCouponAdapter;//数据适配器
	private MyCouponLoader myCouponLoader;//数据加载类，集成AsyncTask
	
	//标题
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	//右边图片
	@ViewInject(R.id.common_title_right_img)
	private ImageView common_title_right_img;
	
	/**
	 * Obtained in onCreate after injection; getView uses it to inflate every newly created row.
	 */
	private LayoutInflater minflater;
	
	/**
	 * 返回事件
	 * @param v
	 */
	@OnClick(R.id.common_title_left_layout)
	public void backFn(View v){
		finish();
	}
	/**
	 * 手动输入优惠券
	 * @param v
	 */
	@OnClick(R.id.common_title_right_layout)
	public void autoInputFn(View v){
		Intent intent = new Intent(MyCouponActivity.this,MyCouponAutoInputActivity.class);
		startActivity(intent);
	}
	/**
	 * onCreate方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// status decides in getView whether each row's use button is shown; the value "1" hides
		// it.
		status = bundle.getString("status");
		String tag = bundle.getString("tag");
		// The movie fields are filled only when tag equals "1". For any other or absent tag they
		// keep their empty-string defaults, and those empty strings are what the detail screen
		// receives.
		if(tag != null && !"".equals(tag)){
			if("1".equals(tag)){
				moviename = bundle.getString("moviename");
				cinemaname = bundle.getString("cinemaname");
				address = bundle.getString("address");
				money = bundle.getString("money");
				telephone = bundle.getString("telephone");
				number = bundle.getString("number");
			}
		}
		// Injection has to come before the title, image and list calls below, because those fields
		// stay null until ViewUtils fills them.
		ViewUtils.inject(this);
		minflater = getLayoutInflater();
		title.setText("我的优惠券");
		limage.setImageResource(R.drawable.left);
		//设置右边图片
		common_title_right_img.setVisibility(View.VISIBLE);
		common_title_right_img.setImageResource(R.drawable.mycoupon_autoinput_rightimage);
		//设置适配器
		myCouponAdapter = new MyCouponAdapter();
		listView.setAdapter(myCouponAdapter);
		//开始加载数据
		myCouponLoader  =  new MyCouponLoader();
		// Runs once per onCreate; rows appear only after onPostExecute has added them to the
		// adapter.
		myCouponLoader.execute();
	}
	
	/**
	 * MyCouponAdapter适配器
	 * @name：MyCouponActivity
	 * @package：com.lorvania.ui
	 */
	class MyCouponAdapter extends BaseAdapter{
		//优惠券存放类
		private List<Coupon> listMy = new ArrayList<Coupon>();
		@Override
		public int getCount() {
			return listMy.size();
		}
		@Override
		public Object getItem(int position) {
			return listMy.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row id is just the index, so a row's id changes whenever addFirst inserts a row
			// ahead of it.
			return position;
		}
		/**
		 * 从后方添加
		 * @param mCoupon
		 */
	    public void addLast(Coupon mCoupon) {
	    	listMy.add(mCoupon);
	    }
	    /**
		 * 从顶部添加
		 * @param mCoupon
		 */
	    public void addFirst(Coupon mCoupon) {
	    	// Inserting at index 0 shifts every existing row down by one, which also flips each
	    	// row's position parity and therefore its button style in getView.
	    	listMy.add(0, mCoupon);
	    }
	    /**
	     * 添加view
	     * @param position
	     * @param convertView
	     * @param parent
	     * @return
	     */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Coupon myCoupon = (Coupon) getItem(position);
			ViewHolder holder = null;
			// A new row is inflated once, and its children are looked up and cached in a
			// ViewHolder stored as the view's tag. A recycled view reuses that holder and skips
			// findViewById.
			if(convertView == null){
				convertView = minflater.inflate(R.layout.mycoupon_list_item, null);
				holder = new ViewHolder();
				holder.mz = (TextView) convertView.findViewById(R.id.mycoupon_name_txt);
				holder.djj = (TextView) convertView.findViewById(R.id.mycoupon_jq_txt);
				holder.jf = (TextView) convertView.findViewById(R.id.mycoupon_jf_txt);
				holder.syqk = (TextView) convertView.findViewById(R.id.mycoupon_syqk_txt);
				holder.yxq = (TextView) convertView.findViewById(R.id.mycoupon_yxq_txt);
				// sykx_text and sykx_btn refer to the same view. The Button cast works because
				// Button is a TextView, so the text, text colour and background all apply to that
				// one button.
				holder.sykx_text = (TextView) convertView.findViewById(R.id.mycoupon_syqk_btn);
				holder.sykx_btn = (Button) convertView.findViewById(R.id.mycoupon_syqk_btn);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(myCoupon != null){
				holder.mz.setText(myCoupon.getMz());
				holder.djj.setText(myCoupon.getDjj());
				holder.jf.setText(myCoupon.getJf());
				holder.syqk.setText(myCoupon.getSyqk());
				holder.yxq.setText(myCoupon.getYxq());
				holder.sykx_text.setText(myCoupon.getSykx_text());
				
				// Alternates the style by index: position 0 gets a red background with white text,
				// position 1 grey with black, position 2 red again. Both branches assign every
				// value because a recycled row may still carry the other style.
				if(position%2 == 0){
					holder.sykx_btn.setBackgroundResource(R.drawable.mycoupon_red_btn);
					holder.sykx_text.setTextColor(Color.WHITE);
				}else{
					holder.sykx_btn.setBackgroundResource(R.drawable.mycoupon_grey_btn);
					holder.sykx_text.setTextColor(Color.BLACK);
				}
				
				// A fresh listener is set on every bind. It ignores the coupon and sends the movie
				// fields captured in onCreate with status "1", so every row opens the same
				// details.
				holder.sykx_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MyCouponActivity.this,MyCouponDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("status", "1");
						bundle.putSerializable("moviename", moviename);
						bundle.putSerializable("address", address);
						bundle.putSerializable("cinemaname", cinemaname);
						bundle.putSerializable("number", number);
						bundle.putSerializable("telephone", telephone);
						bundle.putSerializable("money", money);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				// Visibility is assigned in both branches so a recycled row never keeps the
				// visibility from its previous binding.
				if("1".equals(status)){//隐藏
					holder.sykx_btn.setVisibility(View.GONE);
				}else{
					holder.sykx_btn.setVisibility(View.VISIBLE);
				}
				
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView mz;//面值
			TextView djj;//代金券
			TextView jf;//所需积分
			TextView syqk;//使用情况
			TextView yxq;//有效期
			TextView sykx_text;//适用影院
			Button sykx_btn;//立即使用
			ImageView tp;//图片
		}
	}
	
	/**
	 * 加载我的优惠券
	 * @name：MyCouponActivity
	 * @package：com.lorvania.ui
	 */
	class MyCouponLoader extends AsyncTask<Void, Integer, List<Coupon>>{

		@Override
		protected List<Coupon> doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(List<Coupon> result) {
			// A null or empty result leaves the list untouched. Otherwise every coupon is appended
			// in order, and the list is refreshed once after the loop.
			if(result != null && result.size() > 0){
				super.onPostExecute(result);
				for (Coupon c : result) {
					myCouponAdapter.addLast(c);
				}
				myCouponAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	
	
}
