/*
 * Checks that the register, login, change-password and profile forms refuse bad input with a toast
 * before any request is made. It also checks that server refusals show the server's message. The
 * stopped helper clears Robolectric's toast record, clicks a button, and asserts three things: the
 * latest toast, that no popup window appeared, and that no activity started. Each test types
 * fields with AccountTest.type and calls stopped after every edit, so each case leaves exactly one
 * rule broken. Tests that reach the server then assert the refusal toast, that no next screen
 * opened, and that ApiManager.reqkey_value still equals LOGGED_OUT.
 */
package com.lorvania;

import static com.lorvania.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorvania.api.ApiManager;
import com.lorvania.ui.LoginActivity;
import com.lorvania.ui.RegisterActivity;
import com.lorvania.ui.UpdateMyActivity;
import com.lorvania.ui.UpdatePwdActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Form checks that stop a call before it is made, and server refusals shown as the server's message. */
public class FormChecksTest extends AppTestBase {

	@Test
	public void registerChecks() {
		RegisterActivity a = start(RegisterActivity.class);
		// With every field empty, the phone rule fires first. The stopped calls follow the order
		// in which the form checks its fields, so reordering them would change which toast
		// appears.
		stopped(a, R.id.register_atonce_btn, "请输入您的手机号码！");
		type(a, R.id.register_phone_edittext, "12345678901");
		// The number has eleven digits yet is still refused by the format rule, so the check is
		// not on length alone.
		stopped(a, R.id.register_atonce_btn, "您输入的手机号码格式不对，请确认！");
		type(a, R.id.register_phone_edittext, "13712340002");
		type(a, R.id.register_password_edittext, "12345");
		type(a, R.id.register_confirm_password_edittext, "12345");
		// Five characters is one short of the 6-16 range, and both password fields match, so only
		// the length rule can fire.
		stopped(a, R.id.register_atonce_btn, "密码长度为6-16位！");
		type(a, R.id.register_password_edittext, "123456");
		type(a, R.id.register_confirm_password_edittext, "123457");
		stopped(a, R.id.register_atonce_btn, "您两次输入的密码不一致，请重新输入！");
		type(a, R.id.register_confirm_password_edittext, "123456");
		stopped(a, R.id.register_atonce_btn, "请输入您接收到的注册验证码！");

		// A nine-character code is refused locally. The eight-character code used later passes
		// that check and goes to the server.
		type(a, R.id.register_identifying_code_edittext, "123456789");
		stopped(a, R.id.register_atonce_btn, "您输入的注册验证码有误！");

		// a sent code, then a wrong one: the server refuses it
		a.findViewById(R.id.register_identifying_code_btn).performClick();
		// Waiting for the send's toast first keeps it from being mistaken for the answer to the
		// register click below.
		waitForToast("短信验证码已成功发送，请注意查收！");
		type(a, R.id.register_identifying_code_edittext, "12345678");
		a.findViewById(R.id.register_atonce_btn).performClick();
		waitForToast("验证码错误");
		// No activity starts after the refusal and the request key is unchanged, so a refused
		// registration leaves the user logged out.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(LOGGED_OUT, ApiManager.reqkey_value);
	}

	@Test
	public void loginChecks() {
		LoginActivity a = start(LoginActivity.class);
		stopped(a, R.id.login_btn, "用户名不能为空！");
		type(a, R.id.login_username_edittext, "1380000");
		stopped(a, R.id.login_btn, "您输入的手机号码格式不对，请确认！");
		type(a, R.id.login_username_edittext, USER);
		type(a, R.id.login_password_edittext, "12345");
		stopped(a, R.id.login_btn, "您输入的密码有误，密码长度为6-16位！");

		// A well-formed but wrong password passes every local rule, so this click reaches the
		// server and its message is shown.
		type(a, R.id.login_password_edittext, "654321");
		a.findViewById(R.id.login_btn).performClick();
		waitForToast("手机号码或密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(LOGGED_OUT, ApiManager.reqkey_value);
	}

	@Test
	public void changePasswordChecks() {
		// The returned mobile is typed into the form so the phone rules pass, and it is used again
		// with PASSWORD at the end.
		String mobile = newUser();
		UpdatePwdActivity a = start(UpdatePwdActivity.class);
		stopped(a, R.id.btn_save, "手机号码不能为空！");
		type(a, R.id.update_phone_txt, "1380000");
		stopped(a, R.id.btn_save, "您输入的手机号码格式不对，请确认！");
		type(a, R.id.update_phone_txt, mobile);
		type(a, R.id.update_old_pwd_txt, "12345");
		// The old-password rule has its own message, unlike the new-password length message
		// checked below.
		stopped(a, R.id.btn_save, "您输入的密码有误，密码的长度为6-16位！");
		type(a, R.id.update_old_pwd_txt, PASSWORD);
		type(a, R.id.update_new_pwd_txt, "12345");
		stopped(a, R.id.btn_save, "密码长度为6-16位！");
		type(a, R.id.update_new_pwd_txt, "abcdef");
		type(a, R.id.update_new_confirm_txt, "abcdeg");
		stopped(a, R.id.btn_save, "您两次输入的密码不一致，请重新输入！");
		// No save ever reached the server, so logging in with the original PASSWORD is expected to
		// still work.
		login(mobile, PASSWORD);
	}

	@Test
	public void profileChecks() {
		newUser();
		// The profile screen reads ApiManager.user, so that field is loaded from the server before
		// the activity starts.
		ApiManager.user = ApiManager.userInfo();
		UpdateMyActivity a = start(UpdateMyActivity.class);
		stopped(a, R.id.update_btn, "姓名不能为空！");
		// Eleven characters, one past the ten-character limit.
		type(a, R.id.my_name_detail_txt, "一二三四五六七八九十一");
		stopped(a, R.id.update_btn, "姓名长度不能大于10位！");
		type(a, R.id.my_name_detail_txt, "小明");
		// The address has no dot after the @, and the email rule refuses it.
		type(a, R.id.my_email1_detail_txt, "xm@example");
		stopped(a, R.id.update_btn, "email格式不正确！");
		// The screen stays open and the server's user name is still empty, so nothing was saved.
		assertFalse(a.isFinishing());
		assertEquals("", ApiManager.userInfo().getUserName());
	}

	/** Presses the button: the toast shows, and no call starts (no loading popup, no next screen). */
	private static void stopped(Activity a, int button, String toast) {
		// Clearing earlier toasts means the assertion sees only this click's toast. Without it, a
		// toast left from an earlier step could match.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A request would show its loading popup, so a null latest popup shows that no call
		// started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
