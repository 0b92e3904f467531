package com.lorvania;

import static com.lorvania.BuyTest.tap;
import static com.lorvania.BuyTest.total;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvania.api.ApiManager;
import com.lorvania.custom.SeatTableView;
import com.lorvania.ui.ChooseSeatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The seat-picking rules, and the server's refusals shown as its message. */
public class SeatRulesTest extends AppTestBase {
	static final String ADJACENT = "对不起，请选择相邻的座位！";

	/** Taps a seat and checks the toast (null: none new) and the total shown after it. */
	static void tapSees(ChooseSeatActivity a, int row, int col, String toast, String total) {
		ShadowToast.reset();
		tap(a, row, col);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(total, total(a));
	}

	static String sum(int n) {
		return "总额：¥" + 45 * n + "元 ( " + n + "张 ) ";
	}

	@Test
	public void seatRules() {
		// Hall A: 6 rows x 10 columns, aisle in column 3, seats 3-7, 3-8 and 5-1 sold.
		ChooseSeatActivity a = start(ChooseSeatActivity.class, BuyTest.seatIntent(2, 2));
		tapSees(a, 3, 7, null, "");
		tapSees(a, 1, 3, null, "");
		tapSees(a, 5, 1, null, "");
		tapSees(a, 3, 6, "3排6座", sum(1));
		tapSees(a, 3, 9, ADJACENT, sum(1)); // sold seats between
		tapSees(a, 3, 4, ADJACENT, sum(1)); // a free seat between
		tapSees(a, 4, 6, ADJACENT, sum(1)); // another row
		tapSees(a, 3, 5, "3排5座", sum(2));
		tapSees(a, 3, 4, "3排4座", sum(3));
		tapSees(a, 3, 2, "3排2座", sum(4)); // the aisle is no gap
		tapSees(a, 3, 1, "对不起，最多只能选择四个座位！", sum(4));
		tapSees(a, 3, 5, ADJACENT, sum(4)); // not an end of the run
		tapSees(a, 3, 6, null, sum(3));
		tapSees(a, 3, 2, null, sum(2));
		tapSees(a, 3, 4, null, sum(1));
		tapSees(a, 3, 5, null, "");
		assertEquals(View.GONE, view(a, R.id.choose_seat_confirm_btn).getVisibility());
	}

	/** Puts a finger on seat row-col, moves it by each x offset in turn and lifts it at the last. */
	static void drag(ChooseSeatActivity a, int row, int col, float... dx) {
		SeatTableView v = view(a, R.id.choose_seat_tabview);
		float w = v.getSeatWidth(), x = w * (col - 0.5f), y = w * (row - 0.5f);
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		for (float d : dx)
			touch(v, MotionEvent.ACTION_MOVE, x + d, y);
		touch(v, MotionEvent.ACTION_UP, x + dx[dx.length - 1], y);
	}

	static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A drag picks no seat, be it to the left or ending in a slow move. */
	@Test
	public void dragsPickNoSeat() {
		ChooseSeatActivity a = start(ChooseSeatActivity.class, BuyTest.seatIntent(2, 2));
		drag(a, 4, 5, -5f);
		assertEquals("", total(a));
		drag(a, 4, 5, 10f, 10.5f);
		assertEquals("", total(a));
	}

	@Test
	public void serverRefusalsShowItsMessage() {
		// A seat ordered meanwhile from another screen is taken.
		Intent seats = BuyTest.seatIntent(1, 1);
		ChooseSeatActivity late = start(ChooseSeatActivity.class, seats);
		BuyTest.Chain c = BuyTest.toPayScreen(1, 1, 1, 1, 1, 2);
		tap(late, 1, 2);
		BuyTest.submit(late, "13812345678");
		waitForToast("座位已被占用");
		// A wrong SMS code, then two tickets at 30 on a card holding at most 40.
		String code = BuyTest.askCode(c.pay);
		TextView codeText = view(c.pay, R.id.member_code_detail_txt);
		codeText.setText(code.equals("000000") ? "111111" : "000000");
		view(c.pay, R.id.btn_member_ok).performClick();
		waitForToast("验证码错误");
		codeText.setText(code);
		view(c.pay, R.id.btn_member_ok).performClick();
		waitForToast("余额不足");
		assertEquals("1", ApiManager.showOrderDetail(c.tn).getStatus());
	}
}
