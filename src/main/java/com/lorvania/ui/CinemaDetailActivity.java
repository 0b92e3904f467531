/*
 * Shows one cinema's details and the showtimes of a selected film there, then hands a confirmed
 * showtime on to seat choosing. onCreate reads the film and cinema from the intent and fills the
 * header. It then starts two loads: a thread that fetches the cinema's films for handler to build
 * a poster strip, and a TimeListLoader that fills scMap with showtimes keyed by date.
 * updateRadioGroup turns those keys into date tabs, and each tab fills TimeListAdapter. A row's
 * button asks for confirmation and fetches seats on a thread, and mHandler forwards the seat
 * table, the chosen showtime and scMap to ChooseSeatActivity. Poster taps change movie, showName
 * and currMovieExtId, which the loaders and handlers read later.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.CinameSchedule;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.Movie;
import com.lorvania.api.entity.ScheduleMap;
import com.lorvania.api.entity.Seat;
import com.lorvania.api.entity.SeatTable;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.ImageConstant;
import com.lorvania.common.ImageLoader;
import com.lorvania.util.DateUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

@ContentView(R.layout.cinema_detail)
public class CinemaDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.common_title_center_txt)
	private TextView centerView;
	
	@ViewInject(R.id.common_title_left_img)
	private ImageView leftView;
	
	@ViewInject(R.id.cinema_detail_gallery)
	private LinearLayout gallary;
	
	@ViewInject(R.id.cinema_detail_name_txt)
	private TextView nameText;
	
	@ViewInject(R.id.cinema_detail_cellphone_txt)
	private TextView cellphoneText;
	
	@ViewInject(R.id.cinema_detail_address_txt)
	private TextView addressText;
	
	@ViewInject(R.id.cinema_detail_movie_img)
	private ImageView movieImg;
	
	@ViewInject(R.id.cinema_detail_time_listview)
	private ListView listView;

	@ViewInject(R.id.cinema_detail_radiogroup)
	private RadioGroup radioGroup;

	@ViewInject(R.id.cinema_detail_movie_name_title_txt)
	private TextView name_title;

	/**
	 * Currently selected film, replaced by a poster tap; while it is null, TimeListLoader skips
	 * its fetch and only returns the existing scMap.
	 */
	private Movie movie;
	private Cinemas cinema;
	/**
	 * Showtime confirmed in the dialog; it is set just before the seat fetch so that mHandler can
	 * forward it.
	 */
	private CinameSchedule cs;
	/**
	 * Screen width in pixels; three of the row's text columns each get a quarter of it, e.g. 1080
	 * gives 270 px each.
	 */
	private int screenWidth;
	/**
	 * Ext id of the selected film; it is the default for TimeListLoader when execute gets no
	 * argument, and it decides which film goes first in the poster strip.
	 */
	private String currMovieExtId = "";
	private String showName = "";
	/**
	 * Date-keyed schedule of the selected film. The loader writes it on its background thread, and
	 * the date tabs and mHandler read it on the main thread. It stays null until a load returns.
	 */
	private Map<String, List<CinameSchedule>> scMap = null;

	private TimeListAdapter adapter;
	private TimeListLoader loader;
    private LayoutInflater minflater;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because every injected view used below is null until then.
		ViewUtils.inject(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// Either extra may be absent; a null movie leaves the title views unset and makes the
		// initial schedule load return the unchanged scMap.
		movie = (Movie) getIntent().getSerializableExtra("movie");
		cinema = (Cinemas) getIntent().getSerializableExtra("cinema");
		minflater=getLayoutInflater();
	
		if (movie != null) {
			currMovieExtId = movie.getExtId();
			leftView.setImageResource(R.drawable.left);
			showName = movie.getShowName();
			centerView.setText(movie.getShowName());
			String title = centerView.getText() + "　";
			String remark = movie.getRemark();
			if (remark != null && !"".equals(remark)) {
				title += remark + "分";
			}
			int start = title.indexOf("　");
			int end = title.length();
			SpannableStringBuilder style = new SpannableStringBuilder(title);
			style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			name_title.setText(style);

		}
		
		if (cinema != null) {
			String postImgUrl = cinema.getPoster();
			if (postImgUrl != null && !"".equals(postImgUrl)) {
				// The URL gets ImageConstant.IMG_220 appended and loads asynchronously into
				// movieImg; this local loader hides the TimeListLoader field of the same name.
				ImageLoader loader = new ImageLoader(
						CinemaDetailActivity.this, postImgUrl + ImageConstant.IMG_220, movieImg);
				loader.execute();
			}
			nameText.setText(cinema.getCinemaName());
			cellphoneText.setText(cinema.getPhone());
			addressText.setText(cinema.getAddress());
		}
		
		adapter = new TimeListAdapter();
		listView.setAdapter(adapter);

		// 加载影院里的电影的列表
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call stays off the main thread; the list goes through handler so the
				// poster views are created on the main thread.
				List<Movie> cinemaMovieList = ApiManager
						.cinemaMovieList(cinema.getExtId());
				// 空结果也交给 handler，由其提示错误
				Message ms = handler.obtainMessage();
				ms.obj = cinemaMovieList;
				handler.sendMessage(ms);
			}

		}).start();
		// Runs alongside the film-list thread; with no argument it loads showtimes for
		// currMovieExtId, i.e. the film from the intent.
		loader = new TimeListLoader();
		loader.execute();
	}
	
	/**
	 * Runs on the main thread with the cinema's film list and adds one tappable poster per film
	 * that has a non-empty poster URL; a null or empty list only shows the shared error message.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<Movie> cinemaMovieList = (List<Movie>) msg.obj;
			if (cinemaMovieList != null && cinemaMovieList.size() > 0) {
				List<Movie> newList = new ArrayList<Movie>();
				// 排序当前选中的电影在第一位
				for (int i = 0, len = cinemaMovieList.size(); i < len; i++) {
					Movie m = cinemaMovieList.get(i);
					if (m.getExtId().equals(currMovieExtId)) {
						newList.add(m);
						break;
					}
				}

				// Appends every other film in its original order, so the selected film, if
				// present, leads once and the rest follow unchanged.
				for (int i = 0, len = cinemaMovieList.size(); i < len; i++) {
					Movie m = cinemaMovieList.get(i);
					if (!m.getExtId().equals(currMovieExtId)) {
						newList.add(m);
					}
				}

				for (int i = 0, len = newList.size(); i < len; i++) {
					Movie m = newList.get(i);
					String postImgUrl = m.getPoster();
					if (postImgUrl != null && !"".equals(postImgUrl)) {
						ImageView imageView = new ImageView(
								gallary.getContext());
						// Fixed pixel size, not scaled for screen density.
						imageView.setLayoutParams(new LinearLayout.LayoutParams(180, 260));
						imageView.setScaleType(ScaleType.CENTER_CROP);
						ImageLoader loader = new ImageLoader(
								CinemaDetailActivity.this, postImgUrl + ImageConstant.IMG_220,
								imageView);
						loader.execute();

						// Reflection sets the ImageView's private crop-to-padding flag so the
						// image stays inside the 5 px padding, and the background colour shows as
						// a frame around it. Any exception is swallowed and the view keeps its
						// default drawing.
						try {
							Field field = ImageView.class
									.getDeclaredField("mCropToPadding");
							field.setAccessible(true);
							field.set(imageView, true);
						} catch (Exception e) {
						}
						imageView.setPadding(5, 5, 5, 5);
						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Resets every poster's background to white, then marks the tapped
								// one red, so the red frame is the selection marker.
								if (gallary != null
										&& gallary.getChildCount() > 0) {
									int ct = gallary.getChildCount();
									for (int i = 0; i < ct; i++) {
										gallary.getChildAt(i).setBackgroundColor(
												Color.WHITE);
									}
									v.setBackgroundColor(Color.RED);

									// m is declared per loop pass, so each listener holds its own
									// film.
									movie = m;
									showName = m.getShowName();

									currMovieExtId = m.getExtId();
									centerView.setText(showName);

									String title = showName + "　";
									String remark = m.getRemark();
									if (remark != null && !"".equals(remark)) {
										title += remark + "分";
									}
									int start = title.indexOf("　");
									int end = title.length();
									SpannableStringBuilder style = new SpannableStringBuilder(
											title);
									style.setSpan(new ForegroundColorSpan(
											Color.RED), start, end,
											Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									name_title.setText(style);

									// removeAll only swaps the list without notifying, so setting
									// the adapter again makes the ListView re-read its now empty
									// contents. The new loader receives the ext id explicitly and
									// rebuilds the date tabs when it finishes.
									adapter.removeAll();
									listView.setAdapter(adapter);
									TimeListLoader loader = new TimeListLoader();
									loader.execute(m.getExtId());

								}
							}
						});
						// i indexes newList, so only the first film is marked; if that film had no
						// poster and was skipped, no poster starts marked.
						if (i == 0) {
							imageView.setBackgroundColor(Color.RED);
						}
						gallary.addView(imageView);
					}

				}
			} else {
				ShowMsgUtil.showMsg(CinemaDetailActivity.this);
			}

		};

	};
	
	/**
	 * Called from TimeListLoader.onPostExecute on the main thread. It rebuilds the date tabs from
	 * scMap and clicks the first one. With a null or empty map the group stays empty and the
	 * showtime list is not touched.
	 */
	public void updateRadioGroup() {
		radioGroup.removeAllViews();
		if (scMap == null || scMap.isEmpty()) {
			return;
		}
		Set<String> keys = scMap.keySet();
		Object[] keystr = keys.toArray();
		// Keys sort as strings, which follows date order only while all keys share one zero-padded
		// format.
		Arrays.sort(keystr);
		for (int i = 0; i < keystr.length; i++) {
			RadioButton radio = new RadioButton(this);
			radio.setButtonDrawable(new ColorDrawable());
			String datestr = keystr[i].toString();
			// Drops everything up to the first '-', so a key shaped year-MM-dd leaves MM-dd; a key
			// without '-' is kept whole because indexOf returns -1.
			datestr = datestr.substring(datestr.indexOf("-") + 1);
			// 相差天数
			String nowDate = DateUtil.getNowDateStr("MM-dd");
			// Once a label is added, the later comparisons cannot match, so at most one of today,
			// tomorrow and the day after applies.
			if (datestr.equals(nowDate)) {
				datestr = "今天" + "(" + datestr + ")";
			}
			String tommDate = DateUtil.getNextDateStr("MM-dd", 1);
			if (datestr.equals(tommDate)) {
				datestr = "明天" + "(" + datestr + ")";
			}
			String htDate = DateUtil.getNextDateStr("MM-dd", 2);
			if (datestr.equals(htDate)) {
				datestr = "后天" + "(" + datestr + ")";
			}
			radio.setText(datestr);
			radio.setPadding(10, 5, 10, 5);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			radio.setLayoutParams(params);
			radio.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
			// The tag keeps the untouched key because the shown text may carry a label; the click
			// handler uses it to look up scMap.
			radio.setTag(keystr[i]);
			 // If parsing the selector fails, the exception is ignored and the tab keeps its
			 // default text colour and size, because setTextSize sits inside the same try.
			 XmlResourceParser xrp =getResources().getXml(R.color.title_tab_color_selector);
			try {
				ColorStateList cl = ColorStateList.createFromXml(getResources(),xrp);
				radio.setTextColor(cl);
				radio.setTextSize(13.0f);
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
			xrp.close();
			radio.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String date = (String) v.getTag();
					adapter.removeAll();
					// Refills the list with the tapped date's showtimes in stored order;
					// notifyDataSetChanged is required because removeAll and addLast never notify.
					if (scMap != null && !scMap.isEmpty()) {
						List<CinameSchedule> list = scMap.get(date);
						if (list != null && list.size() > 0) {
							for (CinameSchedule cs : list) {
								adapter.addLast(cs);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
			radioGroup.addView(radio);

			// A divider goes only between tabs, so the group holds 2n-1 children and child 0 is
			// always the first tab.
			if (i < keystr.length - 1) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setImageResource(R.drawable.line);
				radioGroup.addView(imageView);
			}
		}
		// Clicking the first tab shows the earliest date's showtimes at once; reached only when
		// scMap is non-empty, so child 0 exists.
		radioGroup.getChildAt(0).performClick();
	}
	
	/**
	 * Backs the showtime ListView; none of its mutators notify, so callers must call
	 * notifyDataSetChanged or set the adapter again.
	 */
	class TimeListAdapter extends BaseAdapter {

		private List<CinameSchedule> list = new ArrayList<CinameSchedule>();

		/**
		 * A fresh list replaces the old one rather than clearing it in place.
		 */
		public void removeAll() {
			list = new ArrayList<CinameSchedule>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they are not stable across refills.
			return position;
		}

		public void addLast(CinameSchedule cinameSchedule) {
			list.add(cinameSchedule);
		}

		public void addFirst(CinameSchedule cinameSchedule) {
			list.add(0, cinameSchedule);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final CinameSchedule c = (CinameSchedule) getItem(position);
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null. Otherwise the cached views are reused, so every value
			// below must be set on each call.
			if (convertView == null) {
				convertView = minflater.inflate(
						R.layout.cinema_detail_list_item, null);
				holder = new ViewHolder();
				holder.cinema_clock = (TextView) convertView
						.findViewById(R.id.cinema_time_list_clock_txt);
				holder.cinema_type = (TextView) convertView
						.findViewById(R.id.cinema_time_list_type_txt);
				holder.cinema_new_price = (TextView) convertView
						.findViewById(R.id.cinema_time_list_new_price_txt);
				holder.choose_btn = (Button) convertView
						.findViewById(R.id.cinema_time_list_chooseset_btn);
				holder.cinema_end = (TextView) convertView
						.findViewById(R.id.cinema_time_list_end_txt);
				holder.room_num = (TextView) convertView
						.findViewById(R.id.cinema_time_list_roomnum_txt);
				holder.old_price = (TextView) convertView
						.findViewById(R.id.cinema_time_list_old_price_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.cinema_clock.setText(c.getStartTime());
			holder.cinema_clock.setWidth(screenWidth / 4);
			holder.cinema_type.setText(c.getShowVersion());
			holder.cinema_type.setWidth(screenWidth / 4);
			holder.cinema_new_price.setText("¥" + c.getPrice());
			holder.cinema_new_price.setWidth(screenWidth / 4);
			holder.room_num.setText(c.getHallName());
			holder.cinema_end.setText(c.getEndTime() + "散场");

			holder.old_price.setText("¥" + c.getCinemaPrice());
			// setFlags replaces all paint flags, leaving only strike-through and anti-aliasing.
			holder.old_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中划线

			// The listener is replaced on every bind so that a recycled row acts on its current
			// showtime c.
			holder.choose_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the day as MM-dd with the label after it, e.g. tomorrow's showtime
					// reads "MM-dd(明天)". After a match the suffix prevents any later comparison
					// from matching.
					String datestr = c.getDay();
					datestr = datestr.substring(datestr.indexOf("-") + 1);
					String nowDate = DateUtil.getNowDateStr("MM-dd");
					if (datestr.equals(nowDate)) {
						datestr += "(" + "今天" + ")";
					}
					String tommDate = DateUtil.getNextDateStr("MM-dd", 1);
					if (datestr.equals(tommDate)) {
						datestr += "(" + "明天" + ")";
					}
					String htDate = DateUtil.getNextDateStr("MM-dd", 2);
					if (datestr.equals(htDate)) {
						datestr += "(" + "后天" + ")";
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							CinemaDetailActivity.this);
					// Not cancelable, so the dialog closes only through confirm or cancel.
					builder.setTitle("提示")
							.setMessage(
									"您选择的是" + datestr + "的场次，请您仔细核对，祝您观影愉快！")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// cs must be set before the fetch because mHandler
											// reads it; the loading popup stays until mHandler
											// hides it.
											cs = c;
											showLoadPopWindow(listView);
											new Thread(
													new Runnable() {
														@Override
														public void run() {
															// mHandler reads the result as {max row, max column,
															// seat grid}.
															Object res[] = ApiManager
																	.seatList(
																			c.getExtId(),
																			cinema.getExtId());
															// 失败时也通知 mHandler，以关闭加载框并提示
															Message msg = mHandler
																	.obtainMessage();
															msg.obj = res;
															mHandler.sendMessage(msg);
														}
													}).start();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog alert = builder.create();
					alert.show();

				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView cinema_clock;
			TextView cinema_type;
			TextView cinema_new_price;
			TextView cinema_end;
			TextView room_num;
			TextView old_price;
			Button choose_btn;
		}

	}
	
	
	class TimeListLoader extends
			AsyncTask<String, Integer, Map<String, List<CinameSchedule>>> {

		@Override
		protected Map<String, List<CinameSchedule>> doInBackground(
				String... params) {
			// An explicit argument (from a poster tap) overrides currMovieExtId. The result is
			// written straight into the shared scMap from this background thread.
			if (movie != null) {
				String movieExtId = currMovieExtId;
				if (params != null && params.length > 0) {
					movieExtId = params[0];
				}
				scMap = ApiManager.showCinameSchedule(movieExtId,
						cinema.getExtId());
			}
			return scMap;
		}

		@Override
		protected void onPostExecute(Map<String, List<CinameSchedule>> scMap) {
			super.onPostExecute(scMap);
			// updateRadioGroup reads the scMap field, not this parameter; they are the same object
			// because doInBackground returns the field.
			updateRadioGroup();
		}
	}
	
	
	@OnClick(R.id.cinema_detail_movie_btn)
	public void detailFn(View view) {
		// movie may be null here, and the extra is then put as null.
		Intent intent = new Intent(this, MovieDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("movie", movie);
		bundle.putSerializable("status", "0");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@OnClick(R.id.common_title_left_layout)
	public void backFn(View view) {
		finish();
	}
	
	/**
	 * Hides the loading popup first so it closes on failure too. A non-empty result opens
	 * ChooseSeatActivity and finishes this screen. A null or empty result only shows the shared
	 * error message.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			hideLoadPopWindow();
			Object obj[] = (Object[]) msg.obj;
			if (obj != null && obj.length > 0) {
				Intent intent = new Intent(CinemaDetailActivity.this, ChooseSeatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("movieExtId", currMovieExtId);
				bundle.putString("showName", showName);
				bundle.putSerializable("cinema", cinema);
				
				SeatTable st = new SeatTable();
				// The casts require an Integer at indexes 0 and 1 and a Seat[][] at index 2; any
				// other layout throws here.
				st.setMaxRow((Integer) obj[0]);
				st.setMaxColumn((Integer) obj[1]);
				st.setSeatTable((Seat[][]) obj[2]);
				
				bundle.putSerializable("st", st);
				bundle.putSerializable("cs", cs);
				
				ScheduleMap sm = new ScheduleMap();
				// ScheduleMap wraps scMap so that the whole date-keyed schedule travels as one
				// Serializable extra.
				sm.setMap(scMap);
				bundle.putSerializable("scMap", sm);
				
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				ShowMsgUtil.showMsg(CinemaDetailActivity.this);
			}
		};

	};
}
