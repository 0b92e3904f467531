/*
 * Drives MainActivity and the screens it opens under Robolectric, and checks what they show
 * against the data the test server returns. Each test starts with startMain or an offline start.
 * It then alternates actions (clicks, a pull, a spinner selection) with waitFor, which idles the
 * main looper until lists, images or toasts appear. An intent an activity starts is caught with
 * waitForStarted and then started by hand, because Robolectric only records such intents.
 * watchRows and pull check two things: list rows change only on the main thread, and a refresh
 * shows its progress bar before the server has answered. The last test drives ImageLoader
 * directly, outside any screen.
 */
package com.lorvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.Movie;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.ImageLoader;
import com.lorvania.custom.ShowPictureActivity;
import com.lorvania.ui.CinemaDetailActivity;
import com.lorvania.ui.CinemaListActivity;
import com.lorvania.ui.CinemaMapActivity;
import com.lorvania.ui.MainActivity;
import com.lorvania.ui.MovieDetailActivity;
import com.lorvania.ui.MovieFragment;
import com.lorvania.util.FileUtil;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** Browsing: start, cities, the two movie lists, a movie's detail, its cinemas and the map. */
public class BrowseTest extends AppTestBase {

	/**
	 * Set by startMain or by the offline start in pullWithoutCityChoosesTheCityCode, and read by
	 * the helpers progress and pull as well as by the tests.
	 */
	private MainActivity main;
	private ListView list;
	private Spinner city;

	/** Starts the app and waits for the cities and the first page of movies now showing. */
	private void startMain() {
		main = start(MainActivity.class);
		list = view(main, R.id.movie_showing_listview);
		city = view(main, R.id.movie_area_spinner);
		// Two cities and 20 rows are what the server's data gives for the first page.
		// getChildCount() > 0 means the list has laid out rows, so getChildAt and picturesShown
		// have views to inspect.
		waitFor("cities and movies", () -> city.getCount() == 2 && list.getCount() == 20 && list.getChildCount() > 0);
		// let the visible posters arrive
		waitFor("posters", () -> picturesShown(list, R.id.movie_showing_list_img));
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null for no drawable or for a drawable that is not a BitmapDrawable, so waitFor
	 * conditions can poll on it until the download lands.
	 */
	private static Bitmap bitmap(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * Reads from the adapter, not from row views, so it also works for rows that are not laid out,
	 * such as positions 20 to 23 after paging.
	 */
	private static String name(ListView l, int i) {
		return ((Movie) l.getAdapter().getItem(i)).getShowName();
	}

	/**
	 * Uses child i as the view for position i, which matches only while the list is scrolled to
	 * its top.
	 */
	private static void click(ListView l, int i) {
		l.performItemClick(l.getChildAt(i), i, l.getAdapter().getItemId(i));
	}

	/** Pulls the list down from its top and checks that a refresh started, before the stand-in answers. */
	private void pull(ListView l) {
		// One timestamp serves as both down time and event time for all three events of the
		// gesture.
		long t = SystemClock.uptimeMillis();
		// Fed in order DOWN, MOVE, UP. At x 100 the DOWN lands at y 100, and MOVE and UP land at y
		// 1100, a 1000 px drag downward.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		beforeAnswers(() -> {
			for (int i = 0; i < 3; i++)
				l.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, i == 0 ? 100 : 1100, 0));
			// The server is holding its answer here, so a visible progress bar proves the refresh
			// started on its own and not as a result of data arriving. The settled condition is
			// true at once, so the lock is released right after.
			assertEquals(View.VISIBLE, progress().getVisibility());
		}, () -> true);
	}

	/**
	 * Looked up again on every call, inside the now-showing refreshable view.
	 */
	private View progress() {
		return view(main, R.id.movie_showing_refreshable_view).findViewById(R.id.refresh_progress_bar);
	}

	@Test
	public void startShowsMovieTabAndMyTabAndBackExits() {
		startMain();
		// The score is split over two text views: "8" and ".6分" for 8.6.
		assertEquals("长沙市", city.getSelectedItem().toString());
		View row = list.getChildAt(0);
		assertEquals("星河彼岸", text(row, R.id.movie_showing_list_name_txt));
		assertEquals("8", text(row, R.id.movie_showing_list_score_one_txt));
		assertEquals(".6分", text(row, R.id.movie_showing_list_score_two_txt));
		assertEquals("IMAX 3D", text(row, R.id.movie_showing_list_type_txt));

		ViewPager pager = view(main, R.id.viewpager);
		view(main, R.id.main_my_btn).performClick();
		// Idling runs the work the click posted, which moves the pager to page 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(view(main, R.id.main_login_btn).isShown());
		// The link also runs the other way: paging back to 0 checks the movie radio button.
		pager.setCurrentItem(0);
		assertEquals(R.id.main_movie_btn, ((RadioGroup) view(main, R.id.main_radiogroup)).getCheckedRadioButtonId());

		// Back on the main screen finishes every activity BaseActivity tracks and kills the
		// process, which ShadowProcess records for this pid.
		main.onBackPressed();
		for (Activity a : BaseActivity.getActivities())
			assertTrue(a + " finished", a.isFinishing());
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void choosingCityReloadsTheList() throws Exception {
		startMain();
		// Installed before the selection, so any add or clear that the reload makes off the main
		// thread sets offMain.
		MainThreadRows rows = watchRows(list.getAdapter());
		city.setSelection(1);
		// Spinner position 1 is 株洲市, with code 430200 and 9 movies. Both the code and the count
		// are awaited so the old list is not mistaken for the new one.
		waitFor("株洲市 movies", () -> "430200".equals(MovieFragment.xzqhid) && list.getCount() == 9);
		assertFalse("rows added off the main thread", rows.offMain);
		assertEquals("株洲市", city.getSelectedItem().toString());
		assertEquals("大厨小事", name(list, 8));
		waitFor("posters", () -> picturesShown(list, R.id.movie_showing_list_img));

		// 长沙市 chosen on the coming-soon tab: now showing follows when shown again
		view(main, R.id.movie_upcoming_btn).performClick();
		// The coming-soon list is looked up inside the wait because it may not exist until the tab
		// has been shown. The one-element array lets the lambda hand it out.
		ListView[] soon = new ListView[1];
		waitFor("coming soon", () -> (soon[0] = view(main, R.id.movie_upcoming_listview)) != null
				&& soon[0].getCount() > 0);
		MainThreadRows soonRows = watchRows(soon[0].getAdapter());
		city.setSelection(0);
		// Back to position 0, 长沙市 (430100), whose coming-soon list holds 4 rows.
		waitFor("长沙市 chosen", () -> "430100".equals(MovieFragment.xzqhid) && soon[0].getCount() == 4);
		assertFalse("rows added off the main thread", soonRows.offMain);
		// The tab switch happens while the server holds its answers, so the now-showing screen is
		// laid out before its 长沙市 data arrives, as on a slow network.
		beforeAnswers(() -> view(main, R.id.movie_showing_btn).performClick(), () -> true);
		waitFor("长沙市 movies", () -> list.getCount() == 20 && list.getChildCount() > 0);
		assertEquals("星河彼岸", name(list, 0));
	}

	@Test
	public void nowShowingPostersAndPagingToTheEnd() throws Exception {
		startMain();
		// The first poster's bitmap is 120 px wide as loaded into the row.
		assertEquals(120, bitmap(list.getChildAt(0).findViewById(R.id.movie_showing_list_img)).getWidth());

		MainThreadRows rows = watchRows(list.getAdapter());
		// The first pull loads the next page: 20 + 4 = 24 rows, with 边境线 and 晚风 at positions 20
		// and 23.
		pull(list);
		waitFor("second page", () -> list.getCount() == 24 && progress().getVisibility() == View.GONE);
		assertFalse("rows added off the main thread", rows.offMain);
		assertEquals("边境线", name(list, 20));
		assertEquals("晚风", name(list, 23));
		// A second pull at the end gets no further rows; the count stays 24 and the progress bar
		// still hides again.
		pull(list);
		waitFor("refresh done", () -> progress().getVisibility() == View.GONE);
		assertEquals(24, list.getCount());
	}

	/** A pull with no city chosen (the city load failed) loads the cities and picks one. */
	@Test
	public void pullWithoutCityChoosesTheCityCode() throws Exception {
		// With the server address dead, the city load fails. The spinner still gets an adapter,
		// but it is empty, and xzqhid stays "".
		offline(() -> {
			main = start(MainActivity.class);
			city = view(main, R.id.movie_area_spinner);
			waitFor("the failed city load", () -> city.getAdapter() != null);
		});
		list = view(main, R.id.movie_showing_listview);
		assertEquals("", MovieFragment.xzqhid);
		assertEquals(0, city.getCount());
		// Kept by identity so the loop below can see when the pull has put in a new adapter.
		Object failed = city.getAdapter();
		pull(list);
		// one task at a time: the spinner's own listener sets xzqhid too, but only on a later layout
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		// Runs main-looper tasks one at a time and stops right after the adapter is replaced. This
		// asserts xzqhid before the spinner's selection listener can set it on a later layout, so
		// 430100 must come from the pull's own path. When the looper is idle, the sleep leaves
		// time for the background load.
		while (city.getAdapter() == failed) {
			assertTrue("spinner rebuilt by the pull", System.currentTimeMillis() < end);
			if (looper.isIdle())
				Thread.sleep(5);
			else
				looper.runOneTask();
		}
		assertEquals("430100", MovieFragment.xzqhid);
		// The pull's city load also brings the 20 movies of the chosen city.
		waitFor("cities and movies", () -> city.getCount() == 2 && list.getCount() == 20);
		assertEquals("长沙市", city.getSelectedItem().toString());
	}

	@Test
	public void comingSoonTabOpensDetailWithoutBuying() {
		startMain();
		view(main, R.id.movie_upcoming_btn).performClick();
		ListView[] soon = new ListView[1];
		waitFor("coming soon", () -> (soon[0] = view(main, R.id.movie_upcoming_listview)) != null
				&& soon[0].getCount() == 4 && soon[0].getChildCount() > 0);
		assertEquals("银河守望者", text(soon[0].getChildAt(0), R.id.movie_upcoming_list_name_txt));
		click(soon[0], 0);
		Intent intent = waitForStarted(main, MovieDetailActivity.class);
		// Status "0" marks a movie not yet showing; it hides the buy button checked at 420.
		assertEquals("0", intent.getSerializableExtra("status"));

		// The captured intent is started by hand, since Robolectric does not launch it.
		MovieDetailActivity detail = start(MovieDetailActivity.class, intent);
		// The title holds the movie name only once the details have loaded.
		waitFor("details", () -> "银河守望者".equals(text(detail.getWindow().getDecorView(), R.id.common_title_center_txt)));
		assertEquals(View.GONE, view(detail, R.id.movie_detail_buy_imgbtn).getVisibility());
	}

	@Test
	public void movieDetailStoryStillsAndBuy() {
		startMain();
		click(list, 0);
		Intent intent = waitForStarted(main, MovieDetailActivity.class);
		// Status "1" marks a movie now showing, so its detail keeps the buy button.
		assertEquals("1", intent.getSerializableExtra("status"));
		MovieDetailActivity d = start(MovieDetailActivity.class, intent);
		View root = d.getWindow().getDecorView();
		waitFor("details", () -> "星河彼岸".equals(text(root, R.id.common_title_center_txt)));
		assertEquals("导演：林远", text(root, R.id.movie_detail_direct_txt));
		assertTrue(text(root, R.id.movie_detail_mes_txt).startsWith("类型：科幻\n地区：中国大陆\n时长：128分钟"));
		assertEquals("8", text(root, R.id.movie_detail_score_one_txt));
		assertEquals(".6分", text(root, R.id.movie_detail_score_two_txt));
		// The RatingBar shows 4.5 for this movie.
		assertEquals(4.5f, ((RatingBar) view(d, R.id.movie_detail_ratingbar)).getRating(), 0.01f);

		// the long story unfolds and folds again
		TextView story = view(d, R.id.movie_detail_story_txt);
		ImageView arrow = view(d, R.id.movie_detail_dorp_img);
		// The folded story shows 4 lines and the unfolded one 100. Either the story text or the
		// arrow toggles it, and the arrow's drawable switches between up and down.
		assertEquals(4, story.getMaxLines());
		story.performClick();
		assertEquals(100, story.getMaxLines());
		// getCreatedFromResId tells which resource the arrow's drawable was built from.
		assertEquals(R.drawable.array_up_red, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		arrow.performClick();
		assertEquals(4, story.getMaxLines());
		assertEquals(R.drawable.array_down_red, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		// the second still opens the picture viewer there
		LinearLayout stills = view(d, R.id.movie_detail_gallery);
		// Two stills. Clicking the second passes all URLs and the position as the string "1", and
		// the viewer opens on page 1.
		assertEquals(2, stills.getChildCount());
		stills.getChildAt(1).performClick();
		Intent pictures = waitForStarted(d, ShowPictureActivity.class);
		String[] urls = (String[]) pictures.getSerializableExtra("imagesUrls");
		assertTrue(urls.length == 2 && urls[1].endsWith("/images/still2.png"));
		assertEquals("1", pictures.getSerializableExtra("position"));
		ShowPictureActivity viewer = start(ShowPictureActivity.class, pictures);
		assertEquals(1, ((ViewPager) view(viewer, R.id.show_picture_viewpager)).getCurrentItem());

		view(d, R.id.movie_detail_buy_imgbtn).performClick();
		// Buy hands the whole Movie (extId m01) to the cinema list.
		assertEquals("m01", ((Movie) waitForStarted(d, CinemaListActivity.class).getSerializableExtra("movie")).getExtId());
	}

	@Test
	public void cinemasOfAMovieAndTheMap() {
		startMain();
		// Row 1's choose-seat button opens the cinemas of the second movie, m02 per the check at
		// 481.
		list.getChildAt(1).findViewById(R.id.movie_showing_list_chooseseat_btn).performClick();
		CinemaListActivity cl = start(CinemaListActivity.class, waitForStarted(main, CinemaListActivity.class));
		ListView cinemas = view(cl, R.id.cinema_listview);
		// Exactly two cinemas show for m02: c1 and c4.
		waitFor("cinemas", () -> cinemas.getChildCount() == 2);
		View c1 = cinemas.getChildAt(0), c4 = cinemas.getChildAt(1);
		assertEquals("长沙星光影城", text(c1, R.id.cinema_list_item_name_txt));
		assertEquals("芙蓉区五一大道100号", text(c1, R.id.cinema_list_item_address_txt));
		assertEquals("0731-85550101", text(c1, R.id.cinema_list_item_cellphone_txt));
		// The card image (cinema_list_hyk_img) shows for c1 and is gone for c4.
		assertEquals(View.VISIBLE, c1.findViewById(R.id.cinema_list_hyk_img).getVisibility());
		assertEquals("橘洲影院", text(c4, R.id.cinema_list_item_name_txt));
		assertEquals(View.GONE, c4.findViewById(R.id.cinema_list_hyk_img).getVisibility());

		// The cinema row's click passes both the movie and the cinema to CinemaDetailActivity.
		click(cinemas, 1);
		Intent detail = waitForStarted(cl, CinemaDetailActivity.class);
		assertEquals("m02", ((Movie) detail.getSerializableExtra("movie")).getExtId());
		assertEquals("c4", ((Cinemas) detail.getSerializableExtra("cinema")).getExtId());

		c4.findViewById(R.id.cinema_list_item_map_btn).performClick();
		CinemaMapActivity map = start(CinemaMapActivity.class, waitForStarted(cl, CinemaMapActivity.class));
		assertEquals("橘洲影院", text(map.getWindow().getDecorView(), R.id.common_title_center_txt));
		MapView mapView = view(map, R.id.cinema_mapview);
		// The map is centred on the cinema's coordinates and uses the icon_marka marker.
		assertEquals(28.169, mapView.getCenter().latitude, 1e-9);
		assertEquals(112.967, mapView.getCenter().longitude, 1e-9);
		assertEquals(R.drawable.icon_marka, mapView.getMarkerResource());
	}

	/**
	 * A poster comes from the stand-in once; a second load gets the same bitmap from the memory cache.
	 * Where the disk cache can't be opened, a poster still loads.
	 */
	@Test
	public void imageLoaderCachesAPoster() throws IOException {
		// Swaps the API path in the base URL for the image path and appends "!220". The cache key
		// below hashes this full URL, suffix included.
		String url = server.baseUrl().replace("ydp/app/", "images/poster3.png") + "!220";
		String key = FileUtil.hashKeyForDisk(url);
		// resetApp evicted the memory cache, so the key starts absent.
		assertNull(ImageLoader.getBitmapFromMemoryCache(key));
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		new ImageLoader(RuntimeEnvironment.getApplication(), url, first, 0).execute();
		waitFor("download", () -> bitmap(first) != null && ImageLoader.getBitmapFromMemoryCache(key) != null);
		// The downloaded poster decodes to 160 px high.
		assertEquals(160, bitmap(first).getHeight());

		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		new ImageLoader(RuntimeEnvironment.getApplication(), url, second, 0).execute();
		waitFor("cached load", () -> bitmap(second) != null);
		// The second load returns the very same Bitmap object, which shows it came from the memory
		// cache rather than a new download and decode.
		assertSame(bitmap(first), bitmap(second));

		// a fresh start on storage where the disk cache's folder can't be opened (a file in its place)
		ImageLoader.mDiskLruCache = null;
		ImageLoader.mMemoryCache.evictAll();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creates a plain file where the bitmap cache folder would go, so opening the disk cache
		// fails. assertTrue also proves no file or folder was there before.
		assertTrue(FileUtil.getDiskCacheDir(RuntimeEnvironment.getApplication(), "bitmap").createNewFile());
		ImageView third = new ImageView(RuntimeEnvironment.getApplication());
		new ImageLoader(RuntimeEnvironment.getApplication(), url, third, 0).execute();
		// The poster still arrives when the disk cache cannot be opened.
		waitFor("load without a disk cache", () -> bitmap(third) != null);
	}
}
