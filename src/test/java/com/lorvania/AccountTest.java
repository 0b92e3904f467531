/*
 * Robolectric tests that drive the account screens through their real buttons against a running
 * test server. They cover registering with an SMS code, logging in and out, finding and changing a
 * password, editing the profile, and uploading an avatar from the album and the camera. Screens
 * are started and given results by hand, and asynchronous work is awaited with the base class's
 * polling helpers. Pictures acts as the device picture store so the album has something to list.
 */
package com.lorvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvania.api.ApiManager;
import com.lorvania.common.AlbumActivity;
import com.lorvania.custom.TitleEditText;
import com.lorvania.entity.UserInfo;
import com.lorvania.ui.FindPwdActivity;
import com.lorvania.ui.LoginActivity;
import com.lorvania.ui.MainActivity;
import com.lorvania.ui.MyMovieTicketAllActivity;
import com.lorvania.ui.ObtainCodeActivity;
import com.lorvania.ui.RegisterActivity;
import com.lorvania.ui.UpdateMyActivity;
import com.lorvania.ui.UpdatePwdActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering, logging in and out, finding and changing a password, the profile, the avatar. */
public class AccountTest extends AppTestBase {

	/**
	 * Registers a new mobile with the code read back from the server. The register screen must
	 * open MainActivity and finish, and the new password must then log in.
	 */
	@Test
	public void registerWithSmsCode() {
		String mobile = "13712340001";
		RegisterActivity a = start(RegisterActivity.class);
		type(a, R.id.register_phone_edittext, mobile);
		a.findViewById(R.id.register_identifying_code_btn).performClick();
		waitForToast("短信验证码已成功发送，请注意查收！");
		type(a, R.id.register_password_edittext, "abc123");
		type(a, R.id.register_confirm_password_edittext, "abc123");
		// The code typed is the one the test server reports for this mobile.
		type(a, R.id.register_identifying_code_edittext, server.lastCode(mobile));
		a.findViewById(R.id.register_atonce_btn).performClick();
		waitForStarted(a, MainActivity.class);
		assertTrue(a.isFinishing());
		// the key the app now holds names the new user
		assertEquals(mobile, ApiManager.userInfo().getMobile());
		login(mobile, "abc123");
	}

	/**
	 * Checks the logged-out My tab, including after a cancelled return from the tickets screen. It
	 * then logs in, shows the user and logs out.
	 */
	@Test
	public void loginShowsUserOnMyTabThenLogout() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.main_my_btn).performClick();
		assertEquals(View.VISIBLE, view(main, R.id.main_login_btn).getVisibility());
		assertTrue(text(main, R.id.main_my_remark).contains("您还未登录"));
		// back from my tickets, still logged out
		main.findViewById(R.id.main_my_wdyp_btn).performClick();
		// Hands a cancel from the tickets screen back to main as its activity result; the tab must
		// stay logged out.
		shadowOf(main).receiveResult(waitForStarted(main, MyMovieTicketAllActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, view(main, R.id.main_login_btn).getVisibility());
		assertEquals(View.GONE, view(main, R.id.main_my_name).getVisibility());

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username_edittext, USER);
		type(login, R.id.login_password_edittext, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// main is replaced by a fresh MainActivity built from the intent the login screen started.
		main = start(MainActivity.class, waitForStarted(login, MainActivity.class));
		// the mobile is kept, the password is not
		Map<String, ?> kept = login.getSharedPreferences("lorvania", 0).getAll();
		assertEquals(USER, kept.get("t1"));
		assertFalse(kept.toString(), kept.containsValue(PASSWORD));
		// the fresh start asked the server for no user, so no refusal was shown
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNotEquals(LOGGED_OUT, ApiManager.reqkey_value);
		// paging to 我的 fetches the user with the key
		main.findViewById(R.id.main_my_btn).performClick();
		View name = view(main, R.id.main_my_name);
		// Polls until the name view shows, because the user arrives asynchronously.
		waitFor("the user on the My tab", () -> name.getVisibility() == View.VISIBLE);
		assertEquals(" 测试用户\n 13800000000", text(main, R.id.main_my_name));
		assertEquals(View.GONE, view(main, R.id.main_login_btn).getVisibility());

		// Logging out must drop the user, reset the key, open login and finish main.
		main.findViewById(R.id.main_cancel_login_btn).performClick();
		assertNull(ApiManager.user);
		assertEquals(LOGGED_OUT, ApiManager.reqkey_value);
		assertEquals("2", waitForStarted(main, LoginActivity.class).getStringExtra("status"));
		assertTrue(main.isFinishing());
	}

	/**
	 * Runs the forgotten-password flow: an SMS code on ObtainCodeActivity, a new password on
	 * FindPwdActivity, then a login with it.
	 */
	@Test
	public void findPasswordWithSmsCode() {
		String mobile = newUser();
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.find_pwd_txt).performClick();
		ObtainCodeActivity code = start(ObtainCodeActivity.class, waitForStarted(login, ObtainCodeActivity.class));
		type(code, R.id.et_iphone, mobile);
		code.findViewById(R.id.tv_get_verification).performClick();
		waitForToast("验证码发送成功！");
		type(code, R.id.et_verif_code, server.lastCode(mobile));
		code.findViewById(R.id.btn_next).performClick();
		Intent next = waitForStarted(code, FindPwdActivity.class);
		// The code screen passes the checked mobile on as "phone".
		assertEquals(mobile, next.getStringExtra("phone"));

		FindPwdActivity find = start(FindPwdActivity.class, next);
		type(find, R.id.update_new_pwd_txt, "found123");
		type(find, R.id.update_new_confirm_txt, "found123");
		find.findViewById(R.id.update_save).performClick();
		waitForToast("修改成功！");
		assertEquals(1, shadowOf(find).getResultCode());
		assertTrue(find.isFinishing());
		// Delivers result code 1 from the find screen to the code screen, which must then finish
		// as well.
		shadowOf(code).receiveResult(next, 1, null);
		assertTrue(code.isFinishing());
		login(mobile, "found123");
	}

	/**
	 * Changes a new user's password away from PASSWORD. Success must send the screen to login and
	 * finish it, and the new password must log in.
	 */
	@Test
	public void changePassword() {
		String mobile = newUser();
		UpdatePwdActivity a = start(UpdatePwdActivity.class);
		type(a, R.id.update_phone_txt, mobile);
		type(a, R.id.update_old_pwd_txt, PASSWORD);
		type(a, R.id.update_new_pwd_txt, "changed1");
		type(a, R.id.update_new_confirm_txt, "changed1");
		a.findViewById(R.id.btn_save).performClick();
		waitForToast("修改成功！");
		waitForStarted(a, LoginActivity.class);
		assertTrue(a.isFinishing());
		login(mobile, "changed1");
	}

	/**
	 * Edits name, email and birthday for a new user and saves them to the server. It also checks
	 * that the birthday is locked once set.
	 */
	@Test
	public void editProfileWithBirthdayPicker() {
		newUser();
		ApiManager.user = ApiManager.userInfo();
		UpdateMyActivity a = start(UpdateMyActivity.class);
		EditText birthday = view(a, R.id.my_bir_detail_txt);
		assertTrue(birthday.isEnabled());
		type(a, R.id.my_name_detail_txt, "小明");
		type(a, R.id.my_email1_detail_txt, "xm@example.com");
		// Tapping the birthday field opens the date picker dialog.
		birthday.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePickerStart)).updateDate(1990, 4, 6);
		// Month 4 is zero-based, so the field shows 1990-5-6, without zero padding.
		picker.findViewById(R.id.finish_btn).performClick();
		assertFalse(picker.isShowing());
		assertEquals("1990-5-6", birthday.getText().toString());
		a.findViewById(R.id.update_btn).performClick();
		waitForToast("修改成功！");
		assertEquals(1, shadowOf(a).getResultCode());

		UserInfo saved = ApiManager.userInfo();
		assertEquals("小明", saved.getUserName());
		assertEquals("xm@example.com", saved.getEmail());
		assertEquals("1990-5-6", saved.getBirthday());
		// a birthday once set can't be changed
		ApiManager.user = saved;
		assertFalse(view(start(UpdateMyActivity.class), R.id.my_bir_detail_txt).isEnabled());
	}

	/**
	 * Uploads an avatar twice, first from the album and then from the camera, and each upload must
	 * give a new served image URL. A cancelled camera must change nothing.
	 */
	@Test
	public void uploadAvatarFromAlbumAndCamera() throws IOException {
		newUser();
		ApiManager.user = ApiManager.userInfo();
		UpdateMyActivity a = start(UpdateMyActivity.class);

		// the device's part: a camera picture in the picture store
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 64x48 JPEG placed where a camera would store it.
		File photo = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera/IMG_1.jpg"));
		// Registers Pictures under the media store authority so the album's query reaches it; the
		// inserted row is the one picture it lists.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo.getPath());
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		// Request code 2 opens the album screen.
		Intent album = choose(a, R.id.common_from_photo_btn, 2);
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		AlbumActivity albumScreen = start(AlbumActivity.class, album);
		GridView grid = view(albumScreen, R.id.common_sd_picture_gridview);
		// Polls until the grid has loaded its single picture.
		waitFor("the album's picture", () -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.common_sd_picture_img).performClick();
		Button done = view(albumScreen, R.id.button1);
		// Selecting a picture puts the count into the confirm button.
		assertEquals("确定（1）", done.getText().toString());
		done.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(albumScreen).getResultCode());
		Intent picked = shadowOf(albumScreen).getResultIntent();
		// The selected path comes back followed by a comma.
		assertEquals(photo.getPath() + ",", picked.getStringExtra("selections"));
		// Passing the album result to the profile screen starts the first upload.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, picked);
		String first = uploaded("");

		// the camera app's part: it writes the picture where EXTRA_OUTPUT says
		Intent camera = choose(a, R.id.common_take_photo_btn, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the picture at the URI's path, as the camera app would, before reporting success
		// with no data.
		picture(new File(out.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera upload must yield a URL different from the album one.
		String second = uploaded(first);

		// a cancelled camera uploads nothing
		int toasts = ShadowToast.shownToastCount();
		shadowOf(a).receiveResult(choose(a, R.id.common_take_photo_btn, 1), Activity.RESULT_CANCELED, null);
		long end = System.currentTimeMillis() + 1000;
		waitFor("a second", () -> System.currentTimeMillis() > end);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(second, ApiManager.userInfo().getImgPath());
	}

	/** The album confirmed while it has no pictures to show (no external storage) returns none. */
	@Test
	public void albumConfirmedWithoutStorage() {
		// Storage is unmounted only after the profile screen has started, so the album screen
		// meets the missing storage and shows its toast.
		login();
		ApiManager.user = ApiManager.userInfo();
		UpdateMyActivity a = start(UpdateMyActivity.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		AlbumActivity albumScreen = start(AlbumActivity.class, choose(a, R.id.common_from_photo_btn, 2));
		assertEquals("暂无外部存储！", ShadowToast.getTextOfLatestToast());
		view(albumScreen, R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(albumScreen).getResultCode());
		assertEquals("", shadowOf(albumScreen).getResultIntent().getStringExtra("selections"));
	}

	/** Clicks the avatar row, then a button of its popup; returns the intent started for the request code. */
	private static Intent choose(UpdateMyActivity a, int button, int request) {
		// The avatar row is taken as the first child of the row holding the name field, so this
		// depends on that layout.
		View name = view(a, R.id.my_name_detail_txt);
		((ViewGroup) name.getParent()).getChildAt(0).performClick();
		// The latest popup shown is looked up through the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// Pressing either button must close the popup.
		assertFalse(popup.isShowing());
		// The next intent started for a result must carry the expected request code.
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request, next.requestCode);
		return next.intent;
	}

	/** Waits for a new avatar after the one before; checks the toast, the server's user and that it serves it. */
	private static String uploaded(String before) throws IOException {
		// Polls until the app's user has an avatar path unlike before. Then the app's and the
		// server's paths must agree, and the URL must serve a JPEG with status 200.
		waitFor("the avatar uploaded", () -> !before.equals(ApiManager.user.getImgPath()));
		assertEquals("头像上传成功！", ShadowToast.getTextOfLatestToast());
		String url = ApiManager.user.getImgPath();
		assertEquals(url, ApiManager.userInfo().getImgPath());
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("image/jpeg", c.getContentType());
		c.disconnect();
		return url;
	}

	/**
	 * Writes a blank 64x48 RGB JPEG, creating the parent folders first. ImageIO.write returns
	 * false when no writer fits, which fails the test.
	 */
	private static File picture(File f) throws IOException {
		f.getParentFile().mkdirs();
		assertTrue(ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f));
		return f;
	}

	/** The device's picture store, which Robolectric lacks: keeps inserted rows, answers with all of them. */
	public static class Pictures extends ContentProvider {
		/**
		 * Each row holds the DATA path and MIME type, in insert order.
		 */
		private final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(new Object[] { v.get(MediaStore.Images.Media.DATA), v.get(MediaStore.Images.Media.MIME_TYPE) });
			// The new row's id is its 1-based position.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores projection, selection and order, and always returns every row in these two
			// columns.
			MatrixCursor c = new MatrixCursor(
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE });
			for (Object[] r : rows)
				c.addRow(r);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues v, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	/** Types into an EditText or a TitleEditText. */
	static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		// Any other view type fails with a ClassCastException.
		if (v instanceof TitleEditText)
			((TitleEditText) v).setText(text);
		else
			((EditText) v).setText(text);
	}

	/**
	 * Reads the text of a TitleEditText or of any TextView, EditText included.
	 */
	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof TitleEditText ? ((TitleEditText) v).getText() : ((TextView) v).getText().toString();
	}
}
