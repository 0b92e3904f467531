/*
 * Full-screen picture browser: it pages through the image URLs passed in the intent and keeps a
 * row of non-clickable dots, one per image, in step with the page shown. The dot at index i of the
 * RadioGroup matches page i. Each page-selected callback checks that dot, which unchecks the
 * previous one through the group.
 */
package com.lorvania.custom;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorvania.R;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.ImageLoader;

/**
 * 剧照浏览: 左右翻看, 下面的圆点标出当前这张。
 */
@ContentView(R.layout.show_picture)
public class ShowPictureActivity extends BaseActivity {

	@ViewInject(R.id.show_picture_viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.show_picture_radiogroup)
	private RadioGroup radioGroup;

	private String[] imagesUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Both extras are read as Serializable, and the start position comes in as a String, not
		// an int.
		imagesUrls = (String[]) getIntent().getSerializableExtra("imagesUrls");
		String position = (String) getIntent().getSerializableExtra("position");

		// 每张剧照一个圆点, 只做指示
		for (int i = 0; i < imagesUrls.length; i++) {
			RadioButton dot = new RadioButton(this);
			dot.setButtonDrawable(R.drawable.radbtn_circle_selector);
			dot.setClickable(false);
			radioGroup.addView(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imagesUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int i) {
				ImageView imageView = new ImageView(ShowPictureActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				new ImageLoader(ShowPictureActivity.this, imagesUrls[i], imageView)
						.execute();
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int i, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
			}
		});
		// A missing position starts at page 0, and text that is not a number makes parseInt throw.
		// The dot is checked directly because setting the item the pager already holds (0) brings
		// no page-selected callback.
		int current = position == null ? 0 : Integer.parseInt(position);
		viewPager.setCurrentItem(current);
		((RadioButton) radioGroup.getChildAt(current)).setChecked(true);
	}
}
