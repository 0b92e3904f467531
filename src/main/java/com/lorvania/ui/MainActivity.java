/*
 * Home screen with two pages, movies and the user's own page, kept in step with two bottom radio
 * buttons. Checking a button moves the pager, and paging checks the matching button.
 */
package com.lorvania.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorvania.R;
import com.lorvania.common.BaseActivity;

/**
 * 主界面: 电影和我的两页, 底部按钮和翻页互相联动。
 */
@ContentView(R.layout.main_activity)
public class MainActivity extends BaseActivity {

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.main_radiogroup)
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 适配器会调用 setUserVisibleHint, MyFragment 靠它刷新用户信息
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only for a page whose fragment its manager
				// does not yet hold, so each page is normally built once.
				return position == 0 ? new MovieFragment() : new MyFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// Checked before the listener is set, so this first check does not move the pager.
		radioGroup.check(R.id.main_movie_btn);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				viewPager.setCurrentItem(checkedId == R.id.main_my_btn ? 1 : 0);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The two listeners cannot loop: checking the already checked button fires no
				// change, and setting the page already shown fires no selection.
				radioGroup.check(position == 0 ? R.id.main_movie_btn
						: R.id.main_my_btn);
			}
		});
	}

	/** 主界面按返回键退出应用 */
	@Override
	public void onBackPressed() {
		exit();
	}
}
