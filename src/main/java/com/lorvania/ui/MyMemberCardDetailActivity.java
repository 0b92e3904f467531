/*
 * Binds a member card: the user picks a city, an area and a cinema, then enters a card number and
 * password. Each city or area selection starts a worker thread that fetches cinemas and posts them
 * to the handler as message 2, tagged with the area code. The field xzqh holds the code of the
 * latest request, so answers for older codes are dropped. The OK button validates the inputs and
 * binds on another thread, whose boolean result comes back as message 1. On success the screen
 * either returns result 10 to its caller or opens the card list, depending on the extras it was
 * started with.
 */
package com.lorvania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.CinemasCard;
import com.lorvania.api.entity.City;
import com.lorvania.common.BaseActivity;
import com.lorvania.custom.TitleEditText;
import com.lorvania.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.mymembercard_detail)
public class MyMemberCardDetailActivity extends BaseActivity {
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	@ViewInject(R.id.mymembercard_detail_hykhm_txt)
	private TitleEditText hykhm_txt;
	@ViewInject(R.id.mymembercard_detail_mm_detail_txt)
	private TitleEditText mm_detail_txt;
	@ViewInject(R.id.mymerbercard_city_spinner)
	private Spinner citySpinner;
	@ViewInject(R.id.mymerbercard_village_spinner)
	private Spinner villageSpinner;
	@ViewInject(R.id.mymerbercard_ycmc_spinner)
	private Spinner ycmcSpinner;
	@ViewInject(R.id.mymerbercard_ok_btn)
	private Button mymerbercard_ok_btn;
	/**
	 * Runs on the main thread. Message 1 carries the bind result as a Boolean, and message 2
	 * carries a cinema list for one area code.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				boolean bool = (Boolean)msg.obj;
				if (bool) {
					ToastUtil.showToast(MyMemberCardDetailActivity.this,"操作成功！",Toast.LENGTH_SHORT);
					// Started with a bundle whose "tag" is "1", the screen hands result code 10
					// back and closes. With a bundle but another tag, it only shows the toast.
					// Started with no extras, as from the card list's bind button, it opens the
					// card list.
					Bundle bundle = getIntent().getExtras();
					if (bundle != null) {
						String tag = bundle.getString("tag");
						if ("1".equals(tag)) {
							setResult(10);
							finish();
						}
					}else {
						Intent intent = new Intent(MyMemberCardDetailActivity.this,MyMemberCardActivity.class);
						startActivity(intent);
					}
					
				}else {
					// bindingCard returned false; the form keeps its input so the user can retry.
					ShowMsgUtil.showMsg(MyMemberCardDetailActivity.this);
				}
				break;
			case 2:
				//个人会员卡引用这个handler，影院下拉数据添加
				List<CinemasCard> cList = (List<CinemasCard>)msg.obj;
				// Only the answer for the latest requested area is shown; earlier ones are dropped.
				if (!xzqh.equals(msg.getData().getString("xzqh"))) {
					break;
				}
				// A null list means the fetch failed, and the cinema spinner keeps its previous
				// adapter.
				if (cList != null) {
					// Each list replaces the cinema adapter.
					cinemaAdapter = new ArrayAdapter<CinemasCard>(MyMemberCardDetailActivity.this, R.layout.ctl_spinner_item, cList);
					cinemaAdapter.setDropDownViewResource(R.layout.ctl_spinner_drop_down_item);
					ycmcSpinner.setAdapter(cinemaAdapter);
				}else {
					ShowMsgUtil.showMsg(MyMemberCardDetailActivity.this);
				}
				break;

			default:
				break;
			}
		};
	};;
	private ArrayAdapter<CinemasCard> cinemaAdapter;
	private ArrayAdapter<City> cityAdapter;
	private ArrayAdapter<City> villageAdapter;
	private String xzqh;// 最近一次请求影院的区域
	@OnClick(R.id.common_title_left_btn)
	public void backFn(View e) {
		this.finish();
	}
	@OnClick(R.id.mymerbercard_ok_btn)
	public void okBtnFn(View e){
		// If no cinema is selected, for example before any cinema list has arrived, the method
		// returns silently with no toast.
		final CinemasCard cc = (CinemasCard)ycmcSpinner.getSelectedItem();
		
		if (cc != null) {
			final String ycmc = cc.getExtId();
			// Checks run in order and stop at the first failure, so only one toast appears per
			// tap.
			if ("".equals(ycmc)) {
				ToastUtil.showToast(this, "影城名称不能为空！",Toast.LENGTH_SHORT );
				return;
			}
			final String kh = hykhm_txt.getText();
			if ("".equals(kh)) {
				ToastUtil.showToast(this, "会员卡号不能为空！",Toast.LENGTH_SHORT);
				return;
			}
			// One pattern checks both the card number and the password: one or more ASCII letters,
			// digits or underscores. So "AB12_3" passes and "12-34" fails.
			Pattern p = Pattern.compile("^[a-zA-Z_0-9]+$");
			Matcher m = p.matcher(kh);
			boolean dig = m.matches();
			if (!dig) {
				ToastUtil.showToast(this, "会员卡号只能输入数字和字母！",Toast.LENGTH_SHORT);
				return ;
			}
			final String mm = mm_detail_txt.getText();
			if ("".equals(mm)) {
				ToastUtil.showToast(this, "会员密码不能为空！",Toast.LENGTH_SHORT);
				return;
			}
			Matcher pa = p.matcher(mm);
			boolean pad = pa.matches();
			if (!pad) {
				ToastUtil.showToast(this, "会员卡密码只能输入数字和字母！",Toast.LENGTH_SHORT);
				return ;
			}
			// The network call runs off the main thread, and its result reaches the UI only
			// through the handler as message 1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean bo = ApiManager.bindingCard(kh, mm, ycmc);
					Message ms = handler.obtainMessage();
					ms.obj = bo;
					ms.what = 1;
					handler.sendMessage(ms);
				}
			}).start();//Thread  end
			
		}//if (cc != null)  end
	}
	@OnClick(R.id.mymembercard_detail_srhykhm_btn)
	public void srhykhmFn(View e){
		hykhm_txt.setText("");
	}
	@OnClick(R.id.mymembercard_detail_mm_detail_btn)
	public void mmFn(View e){
		mm_detail_txt.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("绑定会员卡");
		limage.setImageResource(R.drawable.left);
		// Masks the password field.
		mm_detail_txt.hidePwd();
		// The spinners get adapters only when a city list is already loaded and its first entry is
		// non-null. Otherwise all three stay empty, and okBtnFn finds no selected cinema.
		if (ApiManager.cityList != null && ApiManager.cityList.size() > 0) {
			City city = ApiManager.cityList.get(0);
			if (city != null) {
				// areaMap is keyed by city code, and this seeds the area spinner with the first
				// city's areas before any selection is made.
				List<City> villagelst = ApiManager.areaMap.get(city.getCitycode());
				List<City> villagelst2 = new ArrayList<City>();
				// The "全部" entry has an empty code. Selecting it fetches the whole city's cinemas.
				City c = new City();
				c.setName("全部");
				c.setCitycode("");
				villagelst2.add(c);
				if (villagelst != null && villagelst.size() > 0) {
					for (City ct : villagelst) {
						villagelst2.add(ct);
					}
				}
				// The city adapter wraps ApiManager.cityList itself. Once laid out, the spinner
				// selects position 0, which fires the city listener below.
				cityAdapter = new ArrayAdapter<City>(this, R.layout.ctl_spinner_item, ApiManager.cityList);
				cityAdapter.setDropDownViewResource(R.layout.ctl_spinner_drop_down_item);
				citySpinner.setAdapter(cityAdapter);
				
				villageAdapter = new ArrayAdapter<City>(this, R.layout.ctl_spinner_item, villagelst2);
				villageAdapter.setDropDownViewResource(R.layout.ctl_spinner_drop_down_item);
				villageSpinner.setAdapter(villageAdapter);
				
				citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// A city with a null or empty code is ignored: the area list is not
						// rebuilt and no fetch starts.
						City city = (City) citySpinner.getItemAtPosition(position);
						if (city != null) {
							final String xzqh_id = city.getCitycode();
							if (xzqh_id != null && !"".equals(xzqh_id)) {
								List<City> villagelst = ApiManager.areaMap.get(xzqh_id);
								List<City> villagelst2 = new ArrayList<City>();
								City c = new City();
								c.setName("全部");
								c.setCitycode("");
								villagelst2.add(c);
								if (villagelst != null && villagelst.size() > 0) {
									for (City ct : villagelst) {
										villagelst2.add(ct);
									}
								}
								
								// A new adapter selects position 0 ("全部"), which fetches the
								// city's cinemas as the fetch below does.
								villageAdapter = new ArrayAdapter<City>(MyMemberCardDetailActivity.this, R.layout.ctl_spinner_item, villagelst2);
								villageAdapter.setDropDownViewResource(R.layout.ctl_spinner_drop_down_item);
								villageSpinner.setAdapter(villageAdapter);

								// xzqh is set on the main thread before the worker starts, so this
								// reply passes the handler's check unless a later selection
								// overwrites the field first.
								xzqh = xzqh_id;
								new Thread(new Runnable() {
									@Override
									public void run() {
										List<CinemasCard> cinemas = ApiManager.cinemas(xzqh_id);
										Message ms = handler.obtainMessage();
										ms.obj = cinemas;
										ms.what = 2;
										// The code travels with the message so the handler can
										// compare it with xzqh.
										ms.getData().putString("xzqh", xzqh_id);
										handler.sendMessage(ms);
									}
								}).start();
							}// if (xzqh_id != null && !"".equals(xzqh_id)) end
						}// if (city != null)  end
					}// onItemSelected end
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Falls back to the first city.
						citySpinner.setSelection(0);
					}
				});
				
				
				villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Object obj = villageSpinner.getItemAtPosition(position);
						if (obj != null) {
							City city = (City) obj;
							if (city != null) {
								// "全部" stands for the whole city
								final String xzqh_id = "".equals(city.getCitycode())
										? ((City) citySpinner.getSelectedItem()).getCitycode() : city.getCitycode();
								// If both codes are null or empty, no fetch starts.
								if (xzqh_id != null && !"".equals(xzqh_id)) {
									xzqh = xzqh_id;
									new Thread(new Runnable() {
										@Override
										public void run() {
											List<CinemasCard> cinemas = ApiManager.cinemas(xzqh_id);
											Message ms = handler.obtainMessage();
											ms.obj = cinemas;
											ms.what = 2;
											ms.getData().putString("xzqh", xzqh_id);
											handler.sendMessage(ms);
										}
									}).start();
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Falls back to "全部".
						villageSpinner.setSelection(0);
					}
				});
				
			}
		}
		
	}
}
