/*
 * Exercises the order screens against real orders made through ApiManager. The order helper books
 * free seats for one movie at one cinema across its showings, and issue pays those orders through
 * buyTicketThird. The all-orders list is checked across its first page of 20, the page loaded on
 * scrolling to the end, and its tabs. The ticket detail screen is checked for an issued order, its
 * map link, and cancelling a waiting order. The uncollected-tickets list is checked for issued
 * orders past the first page. startList and scrollToEnd wrap their action in beforeAnswers, and
 * watchRows records whether rows were added off the main thread.
 */
package com.lorvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvania.api.ApiManager;
import com.lorvania.api.entity.CinameSchedule;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.Order;
import com.lorvania.api.entity.Seat;
import com.lorvania.ui.CinemaMapActivity;
import com.lorvania.ui.MyCouponDetailActivity;
import com.lorvania.ui.MyMovieTicketAllActivity;
import com.lorvania.ui.MyMovieTicketDetailActivity;
import com.lorvania.ui.NoBodyMovieTicketActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My tickets, a ticket's detail and cancelling, uncollected tickets. */
public class TicketsTest extends AppTestBase {
	// 大厨小事 at 芦淞电影城 (hall B): showings no other test picks seats in
	private static final String MOVIE = "m09", CINEMA = "c6";

	/** Makes count orders of seats free seats each for the logged-in user, latest showings first. */
	static List<JSONObject> order(String mobile, int count, int seats) {
		List<JSONObject> made = new ArrayList<>();
		List<CinameSchedule> shows = new ArrayList<>();
		// Showings from every value of the map returned by showCinameSchedule are flattened into
		// one list.
		ApiManager.showCinameSchedule(MOVIE, CINEMA).values().forEach(shows::addAll);
		// extIds are compared as strings, not numbers. In this descending order "9" comes before
		// "10".
		shows.sort((a, b) -> b.getExtId().compareTo(a.getExtId()));
		for (CinameSchedule s : shows) {
			List<String> free = new ArrayList<>();
			// Element 2 of seatList's result is cast to the seat grid. Null cells are gaps, and
			// status "1" marks a free seat.
			for (Seat[] row : (Seat[][]) ApiManager.seatList(s.getExtId(), CINEMA)[2])
				for (Seat seat : row)
					if (seat != null && "1".equals(seat.getStatus()))
						free.add(seat.getExtId());
			// Takes `seats` free seats at a time from one showing until they run out or count
			// orders exist. For example, with 5 free seats and seats 2, two orders use four seats
			// and the fifth is left.
			while (free.size() >= seats && made.size() < count) {
				List<String> ids = new ArrayList<>(free.subList(0, seats));
				// Removing the picked ids means the next order in the same showing gets different
				// seats.
				free.removeAll(ids);
				JSONObject o = ApiManager.applyTicket(s.getExtId(), CINEMA, MOVIE, String.join("|", ids), mobile,
						s.getPrice(), "");
				// resMsg is the failure message, so a refused order reports the server's reason.
				assertNotNull(ApiManager.resMsg, o);
				// The showing and seat ids are kept on the returned object so a later check can
				// find the seat again, as the cancelling test does.
				o.put("schedule", s.getExtId());
				o.put("seats", ids);
				made.add(o);
			}
		}
		// If the showings lack enough free seats the loop ends early, and this assertion fails.
		assertEquals(count, made.size());
		return made;
	}

	/** Pays the orders as the payment notice after Alipay does, so they are issued (status 5). */
	static void issue(List<JSONObject> orders) {
		// Each order is paid with its sid and "2", and any false return fails the test.
		for (JSONObject o : orders)
			assertTrue(ApiManager.buyTicketThird(o.getString("sid"), "2"));
	}

	static String label(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row; the list's scroll listener then asks for the next page. */
	static void scrollToEnd(ListView list, int imageId, int toCount) {
		// Selecting the last row fires the scroll listener. The condition holds once the posters
		// of the shown rows are displayed.
		beforeAnswers(() -> list.setSelection(list.getAdapter().getCount() - 1), () -> picturesShown(list, imageId));
		// The wait ends only when the adapter holds the expected total and at least one row is
		// laid out.
		waitFor(toCount + " rows", () -> list.getAdapter().getCount() == toCount && list.getChildCount() > 0);
	}

	static <T extends Activity> T startList(Class<T> cls) {
		// A lambda cannot assign a local variable, so the started activity is handed out through
		// this list.
		List<T> a = new ArrayList<>();
		beforeAnswers(() -> a.add(start(cls)), () -> true);
		return a.get(0);
	}

	@Test
	public void myTicketsTabsPagesAndPayingAWaitingOrder() throws Exception {
		String mobile = newUser();
		// The twenty waiting orders are made before the three issued ones, which are newer and
		// head the list.
		order(mobile, 20, 1);
		// the newest three are issued
		issue(order(mobile, 3, 1));
		int status = R.id.movie_ticket_all_cp_chooseseat_btn;

		// all orders: 20 on the first page, the rest when scrolled to the bottom
		int poster = R.id.movie_ticket_all_list_img;
		MyMovieTicketAllActivity all = startList(MyMovieTicketAllActivity.class);
		ListView list = view(all, R.id.movie_ticket_common_listview);
		// Exactly 20 rows means only the first page has loaded.
		waitFor("first page", () -> list.getAdapter().getCount() == 20 && list.getChildCount() > 1);
		assertEquals("系统已出票", label(list, 0, status));
		assertEquals("系统已出票", label(list, 1, status));
		// Watching starts before the next page arrives, so the rows it adds are covered.
		MainThreadRows rows = watchRows(list.getAdapter());
		// 20 rows plus the 3 left over gives 23 after the second page.
		scrollToEnd(list, poster, 23);
		// The last row is one of the oldest orders, which are waiting.
		assertEquals("等待支付", label(list, list.getChildCount() - 1, status));
		assertFalse("rows added off the main thread", rows.offMain);

		// successful and waiting tabs, each from its first page after the paged one
		waitFor("posters", () -> picturesShown(list, poster));
		beforeAnswers(() -> view(all, R.id.cgdd_radio_btn).performClick(), () -> true);
		// Only the three issued orders appear under the successful tab.
		waitFor("successful orders", () -> list.getAdapter().getCount() == 3 && list.getChildCount() > 1);
		assertEquals("系统已出票", label(list, 1, status));
		// The tapped tab and the all-orders tab carry different backgrounds, which shows which tab
		// is selected.
		assertEquals(R.drawable.my_movie_tab_selector,
				shadowOf(view(all, R.id.cgdd_radio_btn).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.main_my_all_background,
				shadowOf(view(all, R.id.qbdd_radio_btn).getBackground()).getCreatedFromResId());
		waitFor("posters", () -> picturesShown(list, poster));
		// 全部 and then 待付款 tapped before either has loaded: only the waiting orders show
		beforeAnswers(() -> {
			view(all, R.id.qbdd_radio_btn).performClick();
			view(all, R.id.dfkd_radio_btn).performClick();
		}, () -> true);
		// The list shows the 20 waiting orders, so the 全部 answer, though requested first, did not
		// replace them.
		waitFor("waiting orders", () -> list.getAdapter().getCount() == 20 && list.getChildCount() > 0);
		assertEquals("等待支付", label(list, 0, status));

		// 等待支付 opens the payment screen, which loads the order's detail
		list.getChildAt(0).findViewById(status).performClick();
		Intent pay = waitForStarted(all, MyCouponDetailActivity.class);
		MyCouponDetailActivity detail = start(MyCouponDetailActivity.class, pay);
		TextView total = view(detail, R.id.mycoupon_detail_zje_detail_txt);
		// The total fills in only once the order's detail has loaded.
		waitFor("order total", () -> "¥28.0".equals(total.getText().toString()));
		assertEquals(mobile, ((TextView) view(detail, R.id.mycoupon_detail_phone_detail_txt)).getText().toString());
		assertEquals("芦淞电影城", ((TextView) view(detail, R.id.mycoupon_detail_yy_detail_txt)).getText().toString());
	}

	private static MyMovieTicketDetailActivity detail(String sid) {
		// Only the sid is set, and the detail screen loads the rest of the order from the server
		// using it.
		Order t = new Order();
		t.setSid(sid);
		Intent intent = new Intent();
		intent.putExtra("t", t);
		MyMovieTicketDetailActivity a = start(MyMovieTicketDetailActivity.class, intent);
		TextView status = view(a, R.id.my_movie_out_ticket_status_txt);
		// Either status means the detail has loaded.
		waitFor("order detail", () -> status.getText().toString().matches("等待支付|系统已出票"));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	@Test
	public void ticketDetailMapAndCancellingOnlyAWaitingOrder() {
		String mobile = newUser();
		JSONObject issued = order(mobile, 1, 2).get(0), waiting = order(mobile, 1, 1).get(0);
		issue(List.of(issued));
		String sid = issued.getString("sid");

		MyMovieTicketDetailActivity a = detail(sid);
		assertEquals("系统已出票", text(a, R.id.my_movie_out_ticket_status_txt));
		assertEquals("芦淞电影城--1号厅", text(a, R.id.my_movie_ticket_detail_addr_txt));
		assertTrue(text(a, R.id.my_movie_ticket_detail_zw_detail_txt),
				text(a, R.id.my_movie_ticket_detail_zw_detail_txt).matches("2\\(\\d排\\d座,\\d排\\d座\\)"));
		assertEquals(mobile, text(a, R.id.my_movie_ticket_detail__sjhm_detail_txt));
		// The serial number is "SN" followed by the sid.
		assertEquals("SN" + sid, text(a, R.id.my_movie_ticket_detail__lsh_nr_txt));
		assertTrue(text(a, R.id.my_movie_ticket_detail_qph_nr_txt).matches("\\d{8}"));
		// An issued order hides the cancel button.
		assertEquals(View.GONE, view(a, R.id.my_movie_ticket_detail_qxdd).getVisibility());
		// the map row opens the cinema's place
		view(a, R.id.my_movie_ticket_detail_map_ll).performClick();
		// The map screen receives the cinema as a Cinemas object under the extra "cinema".
		Cinemas place = (Cinemas) waitForStarted(a, CinemaMapActivity.class).getSerializableExtra("cinema");
		assertEquals("27.8230", place.getLatitude());
		assertEquals("113.1560", place.getLongitude());
		assertEquals("芦淞电影城", place.getCinemaName());

		// a waiting order can be cancelled; the server then frees its seat
		MyMovieTicketDetailActivity w = detail(waiting.getString("sid"));
		assertEquals("等待支付", text(w, R.id.my_movie_out_ticket_status_txt));
		view(w, R.id.my_movie_ticket_detail_qxdd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消订单", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("取消成功！");
		// After cancelling, the detail screen sets result code 100 and finishes.
		assertEquals(100, shadowOf(w).getResultCode());
		assertTrue(w.isFinishing());
		// The server reports status "default" for the cancelled order.
		assertEquals("default", ApiManager.showOrderDetail(waiting.getString("sid")).getStatus());
		// the list labels it as the detail does
		ListView list = view(startList(MyMovieTicketAllActivity.class), R.id.movie_ticket_common_listview);
		// Both orders show, with the cancelled one in the first row.
		waitFor("two orders", () -> list.getChildCount() == 2);
		assertEquals("已取消", label(list, 0, R.id.movie_ticket_all_cp_chooseseat_btn));
		String seat = waiting.getJSONArray("seats").getString(0);
		// Finds the cancelled order's seat in its showing's grid, and its status must be back to
		// "1", free.
		for (Seat[] row : (Seat[][]) ApiManager.seatList(waiting.getString("schedule"), CINEMA)[2])
			for (Seat s : row)
				if (s != null && s.getExtId().equals(seat))
					assertEquals("1", s.getStatus());
	}

	@Test
	public void uncollectedTicketsListIssuedOrdersPastThe20th() throws Exception {
		String mobile = newUser();
		// Twenty-one issued orders, then one waiting order made last, so it is the newest.
		issue(order(mobile, 21, 1));
		order(mobile, 1, 1); // the newest order waits, so it is left out
		NoBodyMovieTicketActivity a = startList(NoBodyMovieTicketActivity.class);
		ListView list = view(a, R.id.nobody_movie_ticket_listview);
		// Of the 20 newest orders one is waiting and left out, so the first page shows 19.
		// Scrolling then brings the total to 21.
		waitFor("first page", () -> list.getAdapter().getCount() == 19 && list.getChildCount() > 0);
		assertEquals("系统已出票", label(list, 0, R.id.nobody_movie_ticket_money_txt));
		MainThreadRows rows = watchRows(list.getAdapter());
		scrollToEnd(list, R.id.nobody_movie_ticket_list_img, 21);
		assertFalse("rows added off the main thread", rows.offMain);
		assertEquals("系统已出票", label(list, list.getChildCount() - 1, R.id.nobody_movie_ticket_money_txt));
		// No toast has appeared during any of these loads.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
