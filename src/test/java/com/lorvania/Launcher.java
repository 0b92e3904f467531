/*
 * Starts MainActivity on a fixed 360x640dp xhdpi screen and waits until a city is selected and the
 * now-showing list has rows. It then prints the city, the two tab labels and each laid-out movie
 * row to standard output. The rows printed are only the child views on screen, while the closing
 * count comes from the adapter, so the two numbers can differ. When robolectric.graphicsMode is
 * NATIVE, it also draws the decor view into a bitmap and saves it as a PNG.
 */
package com.lorvania;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvania.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start command (README): runs the app as a user starts it, with Robolectric as its host and
 * the ticketing-server stand-in, prints the main screen and, when Robolectric draws real pixels
 * (-Drobolectric.graphicsMode=NATIVE), writes target/main-screen.png. Not run by the test command.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Printing the server's base URL first shows where the app's requests go.
		System.out.println("Ticketing-server stand-in at " + server.baseUrl());
		MainActivity main = start(MainActivity.class);
		Spinner city = view(main, R.id.movie_area_spinner);
		ListView list = view(main, R.id.movie_showing_listview);
		// The spinner and the list both fill after loading, and the wait needs both before
		// anything is printed.
		waitFor("the city and movies", () -> city.getSelectedItem() != null && list.getChildCount() > 0);
		System.out.println("城市: " + city.getSelectedItem());
		System.out.println("标签: " + ((TextView) view(main, R.id.movie_showing_btn)).getText() + " | "
				+ ((TextView) view(main, R.id.movie_upcoming_btn)).getText());
		// getChildCount counts only the rows laid out on screen, not every item in the adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The two score fields are joined with no separator, so they print as the one score
			// the row shows.
			System.out.println("  " + text(row, R.id.movie_showing_list_name_txt) + "  "
					+ text(row, R.id.movie_showing_list_score_one_txt) + text(row, R.id.movie_showing_list_score_two_txt)
					+ "  " + text(row, R.id.movie_showing_list_type_txt) + "  " + text(row, R.id.movie_showing_list_summary_txt));
		}
		System.out.println("共 " + list.getAdapter().getCount() + " 部正在热映");
		// Without native graphics the drawing would produce no real pixels, so the screenshot step
		// returns early.
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			return;
		}
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows the screen qualifiers in
		// @Config.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory. try-with-resources closes the stream even
		// if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: target/main-screen.png");
	}

	/**
	 * Looks inside a row view, not an activity as TicketsTest.text does, so list rows can be read.
	 */
	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
