/*
 * Drives the member-card screens under Robolectric. It lists the logged-in user's cards, follows a
 * tap on a card to its detail screen, and compares the balance shown there with what
 * ApiManager.cardDetail reports. The helper bindingAtC3 calls newUser and walks the city, district
 * and cinema spinners to one cinema. The helper bind then fills in the card number and password,
 * presses OK and waits for the expected toast. The tests use these for one successful binding,
 * checked against ApiManager.cardList, and for each form refusal in turn.
 */
package com.lorvania;

import static com.lorvania.TicketsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvania.api.ApiManager;
import com.lorvania.api.entity.Card;
import com.lorvania.ui.MyMemberCardActivity;
import com.lorvania.ui.MyMemberCardDetailActivity;
import com.lorvania.ui.MyMemberCardItemDetailActivity;
import com.lorvania.ui.MyMemberCardListActivity;

import org.junit.Test;

/** Member cards, a card's detail and binding a card. */
public class CardsTest extends AppTestBase {

	@Test
	public void memberCardsAndACardsDetail() {
		login(); // the known user has card 8800001 of 长沙星光影城
		MyMemberCardActivity cards = start(MyMemberCardActivity.class);
		ListView list = view(cards, R.id.mymerbercard_listview);
		// The list fills asynchronously, so the assertions wait for exactly one row before reading
		// its child views.
		waitFor("the card list", () -> list.getChildCount() == 1);
		assertEquals("长沙星光影城", ((TextView) list.getChildAt(0).findViewById(R.id.mymerbercard_name_txt)).getText()
				.toString());
		assertEquals("8800001", ((TextView) list.getChildAt(0).findViewById(R.id.mymerbercard_kh_txt)).getText());
		// performItemClick at position 0 stands for a tap on the first row. waitForStarted returns
		// the intent that the tap fired, so the next screen gets the same extras.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = waitForStarted(cards, MyMemberCardItemDetailActivity.class);

		// Robolectric does not launch a started activity by itself, so the detail screen is
		// started here from the captured intent.
		MyMemberCardItemDetailActivity card = start(MyMemberCardItemDetailActivity.class, next);
		assertEquals("8800001", text(card, R.id.mymembercard_item_detail_kh_detail_txt));
		assertEquals("长沙星光影城", text(card, R.id.mymembercard_item_detail_fkyc_detail_txt));
		// The phone number fills in after a later load, so the test waits for it instead of
		// asserting at once.
		waitFor("phone", () -> USER.equals(text(card, R.id.mymembercard_item_detail_sjhm_detail_txt)));
		// the balance as the server holds it (other tests may pay with this card)
		assertEquals(ApiManager.cardDetail("8800001").getAccBalance() + "元",
				text(card, R.id.mymembercard_item_detail_ye_detail_txt));
	}

	/** Opens the binding screen for a new user and picks 天心区's first cinema, 天心银幕影城 (c3). */
	private static MyMemberCardDetailActivity bindingAtC3() {
		newUser();
		assertTrue(ApiManager.citycode()); // as MovieFragment does at start
		MyMemberCardDetailActivity a = start(MyMemberCardDetailActivity.class);
		Spinner city = view(a, R.id.mymerbercard_city_spinner), area = view(a, R.id.mymerbercard_village_spinner),
				cinema = view(a, R.id.mymerbercard_ycmc_spinner);
		// Under 全部 the city has four cinemas. Selecting index 2 (天心区) refills the cinema spinner
		// with two, and the first of them stays selected.
		waitFor("长沙市's cinemas", () -> cinema.getCount() == 4);
		assertEquals("长沙市", city.getSelectedItem().toString());
		assertEquals(3, area.getCount()); // 全部, 芙蓉区, 天心区
		area.setSelection(2);
		waitFor("天心区's cinemas", () -> cinema.getCount() == 2);
		assertEquals("天心银幕影城", cinema.getSelectedItem().toString());
		return a;
	}

	/**
	 * Each field is a compound view whose EditText sits under title_edittext_edit, so the text
	 * goes to that child. Waiting for the toast makes each call finish before the next one types.
	 */
	private static void bind(Activity a, String cardno, String password, String toast) {
		((EditText) view(a, R.id.mymembercard_detail_hykhm_txt).findViewById(R.id.title_edittext_edit)).setText(cardno);
		((EditText) view(a, R.id.mymembercard_detail_mm_detail_txt).findViewById(R.id.title_edittext_edit))
				.setText(password);
		view(a, R.id.mymerbercard_ok_btn).performClick();
		waitForToast(toast);
	}

	@Test
	public void bindingACard() {
		MyMemberCardDetailActivity a = bindingAtC3();
		bind(a, "8800003", "333333", "操作成功！");
		// A successful bind leads back to the card list. The server is then asked directly, so the
		// check does not depend on how the list is drawn.
		waitForStarted(a, MyMemberCardActivity.class);
		boolean bound = false;
		// The |= scan makes the result independent of the order in which the cards come back.
		for (Card c : ApiManager.cardList())
			bound |= c.getCardId().equals("8800003");
		assertTrue(bound);
	}

	@Test
	public void bindingFormChecks() {
		MyMemberCardDetailActivity a = bindingAtC3();
		// All five attempts reuse one screen. The first four are refused by the form's own checks,
		// and the last by the server with its message.
		bind(a, "", "333333", "会员卡号不能为空！");
		bind(a, "8800-003", "333333", "会员卡号只能输入数字和字母！");
		bind(a, "8800003", "", "会员密码不能为空！");
		bind(a, "8800003", "333 333", "会员卡密码只能输入数字和字母！");
		bind(a, "8800003", "000000", "会员卡号、密码或影院不正确");
		// Zero cards proves that none of the attempts bound a card.
		assertEquals(0, ApiManager.cardList().size());
		// after that refusal, paying by card where the user has none still opens the binding screen
		Intent pay = new Intent().putExtra("cinemaExtId", "c1").putExtra("scheduleExtId", "s1").putExtra("ps", "1");
		// Because this user has no card, starting the card list with these extras must lead
		// straight on to the binding screen.
		waitForStarted(start(MyMemberCardListActivity.class, pay), MyMemberCardDetailActivity.class);
	}
}
