/*
 * Covers buying a ticket: a cinema's showings, seat picking, the order, the payment confirmation,
 * the member card list and paying by card, plus the zfb payment button. seatIntent rebuilds
 * ChooseSeatActivity's intent from ApiManager calls, so most tests start at the seat screen
 * without walking the earlier screens. tap turns a seat's row and column into touches on
 * SeatTableView. toPayScreen walks one order through four screens, starting each caught intent by
 * hand and keeping both activities and intents in a Chain. payByMemberCard then feeds result codes
 * back along that Chain. cardUser relies on its static field lasting across the tests of one run.
 * resetApp clears the login before each test, so later calls log in again.
 */
package com.lorvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvania.api.ApiManager;
import com.lorvania.api.entity.CinameSchedule;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.Movie;
import com.lorvania.api.entity.Order;
import com.lorvania.api.entity.ScheduleMap;
import com.lorvania.api.entity.Seat;
import com.lorvania.api.entity.SeatTable;
import com.lorvania.custom.SeatTableView;
import com.lorvania.custom.TitleEditText;
import com.lorvania.ui.ChooseSeatActivity;
import com.lorvania.ui.CinemaDetailActivity;
import com.lorvania.ui.MemberPayForActivity;
import com.lorvania.ui.MovieFragment;
import com.lorvania.ui.MyCouponDetailActivity;
import com.lorvania.ui.MyMemberCardDetailActivity;
import com.lorvania.ui.MyMemberCardListActivity;
import com.lorvania.ui.MyMovieTicketDetailActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A cinema's showings, picking seats, ordering, paying by member card and by Alipay. */
public class BuyTest extends AppTestBase {
	/** Card 8800002 (c1, balance 40, member price 30) goes to one fresh user, made once per run. */
	static final String CARD = "8800002", CARD_PASS = "222222", CARD_PHONE = "13900000002";
	/**
	 * Mobile of the user that owns CARD. It is static so it outlives resetApp, which clears
	 * ApiManager.user but not this field.
	 */
	private static String cardUser;

	/**
	 * The first call registers a fresh user through newUser, which also logs in, and binds CARD to
	 * c1 for that user. Later calls only log that user back in.
	 */
	static String cardUser() {
		if (cardUser == null) {
			cardUser = newUser();
			assertTrue(ApiManager.bindingCard(CARD, CARD_PASS, "c1"));
		} else {
			login(cardUser, PASSWORD);
		}
		return cardUser;
	}

	static Movie movie() {
		// Finds m01 among c1's movies; get() throws if it is missing.
		return ApiManager.cinemaMovieList("c1").stream().filter(m -> m.getExtId().equals("m01")).findFirst().get();
	}

	/** Cinema c1 as CinemaListActivity's loader gets it. */
	static Cinemas cinema() {
		// Sets xzqhid to 长沙市's code as a side effect, matching what the cinema list passes to the
		// same lookup.
		MovieFragment.xzqhid = "430100";
		return ApiManager.moviceCinemas("m01", MovieFragment.xzqhid).stream().filter(c -> c.getExtId().equals("c1"))
				.findFirst().get();
	}

	static String day(int plus) {
		// The MM-dd form used in the date tab labels; day(1) is tomorrow.
		return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern("MM-dd"));
	}

	/** The seat screen's intent as CinemaDetailActivity builds it: m01 at c1, showing t (0..2) of today + d. */
	static Intent seatIntent(int d, int t) {
		Movie movie = movie();
		Cinemas cinema = cinema();
		Map<String, List<CinameSchedule>> scMap = ApiManager.showCinameSchedule("m01", "c1");
		// The schedule map is keyed by ISO dates such as LocalDate.toString gives. t indexes that
		// day's showings, of which there are three.
		CinameSchedule cs = scMap.get(LocalDate.now().plusDays(d).toString()).get(t);
		// seatList returns max row, max column and the seat grid, in that order; the casts below
		// depend on it.
		Object[] res = ApiManager.seatList(cs.getExtId(), "c1");
		SeatTable st = new SeatTable();
		st.setMaxRow((Integer) res[0]);
		st.setMaxColumn((Integer) res[1]);
		st.setSeatTable((Seat[][]) res[2]);
		ScheduleMap sm = new ScheduleMap();
		sm.setMap(scMap);
		// Extra names as ChooseSeatActivity reads them.
		return new Intent(RuntimeEnvironment.getApplication(), ChooseSeatActivity.class).putExtra("movieExtId", "m01")
				.putExtra("showName", movie.getShowName()).putExtra("cinema", cinema).putExtra("st", st)
				.putExtra("cs", cs).putExtra("scMap", sm);
	}

	/** Taps seat row-col (from 1) on the seat view at the cell's centre as drawn: DOWN then UP there. */
	static void tap(ChooseSeatActivity a, int row, int col) {
		SeatTableView v = view(a, R.id.choose_seat_tabview);
		float w = v.getSeatWidth();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Cells are taken as square with side w, starting at the view's origin. Row 4, seat 5
			// is touched at (4.5w, 3.5w).
			MotionEvent e = MotionEvent.obtain(0, 0, action, w * (col - 0.5f), w * (row - 0.5f), 0);
			v.dispatchTouchEvent(e);
			// Each event is recycled once dispatched, since obtain takes it from a pool.
			e.recycle();
		}
	}

	static String total(ChooseSeatActivity a) {
		TextView t = view(a, R.id.choose_seat_confirm_title_txt);
		// Returns "" while the label is hidden, which is how the screen shows that no seat is
		// picked.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** Opens the confirm popup and submits the phone. */
	static void submit(ChooseSeatActivity a, String phone) {
		view(a, R.id.choose_seat_confirm_btn).performClick();
		// The confirm button opens a popup, found as the latest popup window of the application.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.choose_seat_popupwindow_cellphone_edittext)).setText(phone);
		popup.findViewById(R.id.choose_seat_confirm_submit_btn).performClick();
	}

	/** Child i of a list once it has laid out its rows. */
	static View row(ListView lv, int i) {
		// Waits for layout so getChildAt(i) is not null.
		waitFor("list rows", () -> lv.getChildCount() > i);
		return lv.getChildAt(i);
	}

	/** One order's way from the seat screen to the member-card pay screen. */
	static class Chain {
		ChooseSeatActivity seat;
		MyCouponDetailActivity coupon;
		MyMemberCardListActivity list;
		MemberPayForActivity pay;
		Intent couponIntent, listIntent, payIntent;
		String tn;
	}

	/** The card user orders the seats of showing (d, t), confirms and picks card 8800002. */
	static Chain toPayScreen(int d, int t, int... rowCols) {
		Chain c = new Chain();
		// The card user is logged in, and its own mobile is the phone submitted with the order.
		String phone = cardUser();
		c.seat = start(ChooseSeatActivity.class, seatIntent(d, t));
		// rowCols holds pairs. (6, 10) picks one seat, row 6 seat 10.
		for (int i = 0; i < rowCols.length; i += 2)
			tap(c.seat, rowCols[i], rowCols[i + 1]);
		submit(c.seat, phone);
		c.couponIntent = waitForStarted(c.seat, MyCouponDetailActivity.class);
		// tn, the order number, reaches the card list as sid.
		c.tn = c.couponIntent.getStringExtra("tn");
		c.coupon = start(MyCouponDetailActivity.class, c.couponIntent);
		view(c.coupon, R.id.mycoupon_detail_bottom_zfbtn).performClick();
		c.listIntent = waitForStarted(c.coupon, MyMemberCardListActivity.class);
		assertEquals(c.tn, c.listIntent.getStringExtra("sid"));
		assertEquals("c1", c.listIntent.getStringExtra("cinemaExtId"));
		assertEquals(phone, c.listIntent.getStringExtra("sjhm"));
		// ps is the seat count as a string. One pair gives "1".
		assertEquals(rowCols.length / 2 + "", c.listIntent.getStringExtra("ps"));
		c.list = start(MyMemberCardListActivity.class, c.listIntent);
		ListView lv = view(c.list, R.id.mymerbercardlist_listview);
		View card = row(lv, 0);
		// Only CARD is bound for c1, and it shows the member price ￥30.
		assertEquals(1, lv.getCount());
		assertEquals(CARD, ((TextView) card.findViewById(R.id.mymerbercardlist_name_txt)).getText().toString());
		assertEquals("￥30", ((TextView) card.findViewById(R.id.mymerbercardlist_kh_txt)).getText().toString());
		lv.performItemClick(card, 0, 0);
		c.payIntent = waitForStarted(c.list, MemberPayForActivity.class);
		c.pay = start(MemberPayForActivity.class, c.payIntent);
		return c;
	}

	/** Enters the card password, asks for the SMS code and returns what the server sent to the card's phone. */
	static String askCode(MemberPayForActivity p) {
		// Read first so the wait ends only on a newly sent code; the value is null before any code
		// has been sent.
		String old = server.lastCode(CARD_PHONE);
		((TitleEditText) view(p, R.id.member_pwd_detail_txt)).setText(CARD_PASS);
		view(p, R.id.btn_member_yzm).performClick();
		// Clicking the code button with the card password makes the server send a code to
		// CARD_PHONE, which lastCode reports.
		waitFor("SMS code", () -> server.lastCode(CARD_PHONE) != null && !server.lastCode(CARD_PHONE).equals(old));
		return server.lastCode(CARD_PHONE);
	}

	@Test
	@Config(qualifiers = "h640dp") // room below the 260 px posters for the showings
	public void showingsOpenTheSeatMap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaDetailActivity.class)
				.putExtra("movie", movie()).putExtra("cinema", cinema());
		CinemaDetailActivity a = start(CinemaDetailActivity.class, intent);
		int movies = ApiManager.cinemaMovieList("c1").size();
		LinearLayout gallery = view(a, R.id.cinema_detail_gallery);
		// One gallery child per movie shown at c1.
		waitFor("gallery", () -> gallery.getChildCount() == movies);
		RadioGroup tabs = view(a, R.id.cinema_detail_radiogroup);
		// The three date labels sit at children 0, 2 and 4.
		waitFor("date tabs", () -> tabs.getChildCount() == 5);
		assertEquals("今天(" + day(0) + ")", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("明天(" + day(1) + ")", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertEquals("后天(" + day(2) + ")", ((TextView) tabs.getChildAt(4)).getText().toString());
		// Tomorrow's tab fills the time list with that day's three showings, whose day matches
		// tomorrow.
		tabs.getChildAt(2).performClick();
		ListView lv = view(a, R.id.cinema_detail_time_listview);
		assertEquals(3, lv.getAdapter().getCount());
		CinameSchedule cs = (CinameSchedule) lv.getAdapter().getItem(0);
		assertEquals(LocalDate.now().plusDays(1).toString(), cs.getDay());
		View showing = row(lv, 0);
		assertEquals("10:00", ((TextView) showing.findViewById(R.id.cinema_time_list_clock_txt)).getText().toString());
		showing.findViewById(R.id.cinema_time_list_chooseset_btn).performClick();
		// Choosing a showing first asks for confirmation in a dialog naming the day.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您选择的是" + day(1) + "(明天)的场次，请您仔细核对，祝您观影愉快！",
				shadowOf(dialog).getMessage().toString());
		// Confirming loads the seat table (6 rows, 10 columns) and starts the seat screen with the
		// full three-day schedule map. The detail screen finishes itself.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = waitForStarted(a, ChooseSeatActivity.class);
		assertEquals(cs.getExtId(), ((CinameSchedule) next.getSerializableExtra("cs")).getExtId());
		SeatTable st = (SeatTable) next.getSerializableExtra("st");
		assertEquals(6, st.getMaxRow());
		assertEquals(10, st.getMaxColumn());
		assertEquals(3, ((ScheduleMap) next.getSerializableExtra("scMap")).getMap().size());
		assertTrue(a.isFinishing());
	}

	@Test
	public void pickSeatsAndChangeShowing() {
		ChooseSeatActivity a = start(ChooseSeatActivity.class, seatIntent(0, 0));
		assertEquals("", total(a));
		// The first touch toasts the seat it hit, "4排5座".
		tap(a, 4, 5); // the first touch
		assertEquals("4排5座", ShadowToast.getTextOfLatestToast());
		tap(a, 4, 6);
		// Two seats at 45 each give ¥90.
		assertEquals("总额：¥90元 ( 2张 ) ", total(a));
		assertEquals(View.VISIBLE, view(a, R.id.choose_seat_confirm_btn).getVisibility());
		// Change the showing: title right button, then another time of the day.
		view(a, R.id.common_title_right_btn).performClick();
		// The title's right button opens the change-showing popup, which lists today's three
		// showings.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		RadioGroup tabs = popup.getContentView().findViewById(R.id.choose_change_radiogroup);
		assertEquals("今天(" + day(0) + ")", ((TextView) tabs.getChildAt(0)).getText().toString());
		ListView lv = popup.getContentView().findViewById(R.id.choose_change_time_listview);
		assertEquals(3, lv.getAdapter().getCount());
		// The current showing's button reads 当前场次, and the others read 更改场次.
		assertEquals("当前场次", ((TextView) row(lv, 0).findViewById(R.id.cinema_time_list_chooseset_btn)).getText().toString());
		View other = row(lv, 1).findViewById(R.id.cinema_time_list_chooseset_btn);
		assertEquals("更改场次", ((TextView) other).getText().toString());
		other.performClick();
		// The popup closes once the new seat map has loaded. That map is 5 rows by 9 columns, the
		// picked seats are cleared, and the message shows 14:30.
		waitFor("new seat map", () -> !popup.isShowing());
		SeatTableView seats = view(a, R.id.choose_seat_tabview);
		assertEquals(5, seats.getRowSize());
		assertEquals(9, seats.getColumnSize());
		assertEquals("", total(a));
		assertEquals(View.GONE, view(a, R.id.choose_seat_confirm_btn).getVisibility());
		assertTrue(((TextView) view(a, R.id.choose_seat_movie_mes_txt)).getText().toString().contains(" 14:30　"));
	}

	/** When the new showing's seat map fails to load, the showing and the picked seats stay. */
	@Test
	public void failedChangeKeepsTheShowing() throws Exception {
		ChooseSeatActivity a = start(ChooseSeatActivity.class, seatIntent(0, 0));
		tap(a, 4, 5);
		tap(a, 4, 6);
		view(a, R.id.common_title_right_btn).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View other = row(popup.findViewById(R.id.choose_change_time_listview), 1)
				.findViewById(R.id.cinema_time_list_chooseset_btn);
		// With the server address dead, the change fails with the network toast.
		offline(() -> {
			other.performClick();
			waitForToast("网络连接不可用，请检查网络设置");
		});
		// Tapping 4-6 again drops it, leaving only 4-5 at ¥45. This shows both seats picked before
		// the failed change survived.
		tap(a, 4, 6);
		assertEquals("总额：¥45元 ( 1张 ) ", total(a));
	}

	@Test
	public void orderShowsThePaymentScreen() {
		String phone = newUser();
		ChooseSeatActivity a = start(ChooseSeatActivity.class, seatIntent(2, 0));
		tap(a, 1, 1);
		tap(a, 1, 2);
		// An empty phone and a too-short phone are each refused with a toast before any order is
		// made.
		submit(a, "");
		assertEquals("请输入您的手机号码！", ShadowToast.getTextOfLatestToast());
		submit(a, "1380000");
		assertEquals("您输入的手机号码格式不对，请确认！", ShadowToast.getTextOfLatestToast());
		submit(a, phone);
		Intent next = waitForStarted(a, MyCouponDetailActivity.class);
		assertEquals("2", next.getStringExtra("ps"));
		assertEquals(phone, next.getStringExtra("cellphone"));
		String tn = next.getStringExtra("tn");
		// Status "1": ordered but unpaid.
		assertEquals("1", ApiManager.showOrderDetail(tn).getStatus());
		MyCouponDetailActivity c = start(MyCouponDetailActivity.class, next);
		assertEquals("支付确认", ((TextView) view(c, R.id.common_title_center_txt)).getText().toString());
		assertEquals(movie().getShowName(), ((TextView) view(c, R.id.mycoupon_detail_name_txt)).getText().toString());
		assertEquals("长沙星光影城", ((TextView) view(c, R.id.mycoupon_detail_yy_detail_txt)).getText().toString());
		assertEquals("2", ((TextView) view(c, R.id.mycoupon_detail_ps_detail_txt)).getText().toString());
		// 2 seats × 45 = 90.0.
		assertEquals("¥90.0", ((TextView) view(c, R.id.mycoupon_detail_yfje_detail_txt)).getText().toString());
		// No card for c1 yet: the card list sends the user to bind one.
		view(c, R.id.mycoupon_detail_bottom_zfbtn).performClick();
		Intent list = waitForStarted(c, MyMemberCardListActivity.class);
		MyMemberCardListActivity l = start(MyMemberCardListActivity.class, list);
		// With no card for c1, the list opens the card detail screen to bind one.
		waitForStarted(l, MyMemberCardDetailActivity.class);
		assertEquals("请先绑定会员卡！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payByMemberCard() {
		// Today's third showing, row 6 seat 10.
		Chain c = toPayScreen(0, 2, 6, 10);
		String code = askCode(c.pay);
		((TextView) view(c.pay, R.id.member_code_detail_txt)).setText(code);
		view(c.pay, R.id.btn_member_ok).performClick();
		waitForToast("出票成功，请注意查收短信！");
		Intent ticket = waitForStarted(c.pay, MyMovieTicketDetailActivity.class);
		assertEquals(c.tn, ((Order) ticket.getSerializableExtra("t")).getSid());
		// Payment returns result code 4 and leaves the order at status "5".
		assertEquals(4, shadowOf(c.pay).getResultCode());
		assertTrue(c.pay.isFinishing());
		assertEquals("5", ApiManager.showOrderDetail(c.tn).getStatus());
		// The result goes back along the chain, each screen closing.
		shadowOf(c.list).receiveResult(c.payIntent, 4, null);
		assertEquals(3, shadowOf(c.list).getResultCode());
		assertTrue(c.list.isFinishing());
		shadowOf(c.coupon).receiveResult(c.listIntent, 3, null);
		assertEquals(2, shadowOf(c.coupon).getResultCode());
		assertTrue(c.coupon.isFinishing());
		// The seat screen stays open until its own result arrives.
		assertFalse(c.seat.isFinishing());
		shadowOf(c.seat).receiveResult(c.couponIntent, 2, null);
		assertTrue(c.seat.isFinishing());
	}

	@Test
	public void alipayAnswersUnpaid() {
		// A fresh logged-in user with no card owns this order. The phone submitted does not need
		// to be that user's mobile.
		newUser();
		ChooseSeatActivity a = start(ChooseSeatActivity.class, seatIntent(1, 2));
		tap(a, 6, 10);
		submit(a, "13812345678");
		Intent next = waitForStarted(a, MyCouponDetailActivity.class);
		MyCouponDetailActivity c = start(MyCouponDetailActivity.class, next);
		view(c, R.id.mycoupon_detail_zfb_btn).performClick();
		// Selects the zfb button, then pays. The server answers unpaid, so the screen stays open,
		// starts nothing, and the order keeps status "1".
		view(c, R.id.mycoupon_detail_bottom_zfbtn).performClick();
		waitForToast("支付失败");
		assertFalse(c.isFinishing());
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals("1", ApiManager.showOrderDetail(next.getStringExtra("tn")).getStatus());
		// From my tickets' pay button, Alipay before the order's details arrive, then after.
		Order order = new Order();
		order.setSid(next.getStringExtra("tn"));
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyCouponDetailActivity.class).putExtra("order", order);
		MyCouponDetailActivity[] early = new MyCouponDetailActivity[1];
		// Both clicks come while the server is holding its answers, so paying is refused with
		// 订单信息尚未加载 until the details arrive.
		beforeAnswers(() -> {
			early[0] = start(MyCouponDetailActivity.class, mine);
			view(early[0], R.id.mycoupon_detail_zfb_btn).performClick();
			view(early[0], R.id.mycoupon_detail_bottom_zfbtn).performClick();
		}, () -> "订单信息尚未加载！".equals(ShadowToast.getTextOfLatestToast()));
		TextView amount = view(early[0], R.id.mycoupon_detail_yfje_detail_txt);
		// The amount text fills once the details have loaded; paying again then reaches the server
		// and fails as before.
		waitFor("the order's details", () -> amount.length() > 0);
		view(early[0], R.id.mycoupon_detail_bottom_zfbtn).performClick();
		waitForToast("支付失败");
	}
}
