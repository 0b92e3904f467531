/*
 * Opens several screens, either directly or through a click, and asserts their fixed titles,
 * hints, texts and images. The feedback test goes from the main screen's My tab to
 * SuggestActivity. The second test starts the coupon screens, follows the exchange button to the
 * payment confirmation, and starts CinemaDetailInfoActivity with a Movie and a Cinema passed as
 * intent extras. Every followed click uses waitForStarted to capture the intent and then starts
 * the target activity from it.
 */
package com.lorvania;

import static com.lorvania.TicketsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvania.entity.Cinema;
import com.lorvania.entity.Movie;
import com.lorvania.ui.CinemaDetailInfoActivity;
import com.lorvania.ui.MainActivity;
import com.lorvania.ui.MyCouponActivity;
import com.lorvania.ui.MyCouponAutoInputActivity;
import com.lorvania.ui.MyCouponDetailActivity;
import com.lorvania.ui.MyNoCouponActivity;
import com.lorvania.ui.SuggestActivity;

import org.junit.Test;

/** The feedback screen from the My tab; the coupon and sample-cinema screens. */
public class MiscTest extends AppTestBase {

	@Test
	public void feedbackFromTheMyTab() {
		MainActivity main = start(MainActivity.class);
		// The My tab must be selected first so that its feedback entry can be clicked.
		view(main, R.id.main_my_btn).performClick();
		view(main, R.id.main_my_nbmt_btn_yj).performClick();
		// Robolectric does not follow the fired intent, so SuggestActivity is started from the
		// captured one.
		SuggestActivity a = start(SuggestActivity.class, waitForStarted(main, SuggestActivity.class));
		assertEquals("意见反馈", text(a, R.id.common_title_center_txt));
		assertEquals("请提出您的宝贵意见，我们将及时处理并感谢您的支持！", text(a, R.id.suggest_remark_txt));
		assertEquals("可输入100字", ((EditText) view(a, R.id.suggest_detail_txt)).getHint().toString());
	}

	@Test
	public void couponAndSampleCinemaScreensOpen() {
		Intent status = new Intent();
		// The coupon screen is started with status "1", and the test then checks that its right
		// title image is visible.
		status.putExtra("status", "1");
		MyCouponActivity coupons = start(MyCouponActivity.class, status);
		assertEquals("我的优惠券", text(coupons, R.id.common_title_center_txt));
		assertEquals(View.VISIBLE, view(coupons, R.id.common_title_right_img).getVisibility());

		MyNoCouponActivity none = start(MyNoCouponActivity.class);
		assertEquals("~~亲，你还没有优惠券~~~", text(none, R.id.mycoupon_nocoupon_no_txt));

		MyCouponAutoInputActivity input = start(MyCouponAutoInputActivity.class);
		assertEquals("手动输入优惠券", text(input, R.id.common_title_center_txt));
		// The exchange-code field opens already filled. Its EditText sits inside the compound
		// view, so the child is read.
		assertEquals("2015043025895", ((EditText) view(input, R.id.mycoupon_autoinput_exchange_code_edittext)
				.findViewById(R.id.title_edittext_edit)).getText().toString());
		// Its exchange button opens the payment screen, with no order behind it.
		view(input, R.id.mycoupon_autoinput_exchange_btn).performClick();
		MyCouponDetailActivity pay = start(MyCouponDetailActivity.class, waitForStarted(input, MyCouponDetailActivity.class));
		assertEquals("支付确认", text(pay, R.id.common_title_center_txt));

		Movie movie = new Movie();
		// The image URL holds a drawable resource id as a string. The last assertion checks that
		// the poster was created from that same resource.
		movie.setImageUrl(String.valueOf(R.drawable.left));
		Cinema cinema = new Cinema();
		cinema.setName("样例影城");
		cinema.setAddress("样例路1号");
		cinema.setTelephone("0731-1234567");
		Intent intent = new Intent();
		intent.putExtra("movie", movie);
		intent.putExtra("cinema", cinema);
		CinemaDetailInfoActivity sample = start(CinemaDetailInfoActivity.class, intent);
		// The title is a fixed text, while the name, address and phone come from the Cinema extra.
		assertEquals("样例剧场", text(sample, R.id.common_title_center_txt));
		assertEquals("样例影城", text(sample, R.id.cinema_detail_info_name_txt));
		assertEquals("样例路1号", text(sample, R.id.cinema_detail_info_address_txt));
		assertEquals("0731-1234567", text(sample, R.id.cinema_detail_info_cellphone_txt));
		assertEquals("限购限用提醒", text(sample, R.id.cinema_detail_info_red_three_txt));
		assertEquals("免费Wifi", text(sample, R.id.cinema_detail_special_two_black_txt));
		assertEquals(R.drawable.left, shadowOf(((ImageView) view(sample, R.id.cinema_detail_movie_info_img))
				.getDrawable()).getCreatedFromResId());
	}
}
