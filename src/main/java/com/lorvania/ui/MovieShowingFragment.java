/*
 * Shows the now-showing movies for the city held in MovieFragment.xzqhid, and adds more rows on
 * each pull-to-refresh. The root view is inflated once and reused by later onCreateView calls. A
 * full reload goes through getAdapterData, which records the city in preXzqhid, replaces the
 * PageManager and runs MovieShowingLoader. A pull fetches the next page itself and posts the rows
 * to the list. Both paths pass movies to MovieShowingAdapter.addLast, which drops any whose extId
 * is already listed; when no city is set, a pull fetches the city list instead and the handler
 * fills the parent fragment's spinner from it.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.PageManager;
import com.lorvania.api.entity.City;
import com.lorvania.api.entity.Movie;
import com.lorvania.common.ImageConstant;
import com.lorvania.common.ImageLoader;
import com.lorvania.common.ListAdapter;
import com.lorvania.custom.RefreshableView;
import com.lorvania.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在热映
 */
public class MovieShowingFragment extends Fragment {

	/**
	 * Filled by ViewUtils.inject in onCreateView and null until then.
	 */
	@ViewInject(R.id.movie_showing_listview)
	public ListView listView;
	/**
	 * Created once, with rootView; the loader and the pull callback both append rows to it.
	 */
	public MovieShowingAdapter adapter;
	/**
	 * Paging state: getNextPage gives the page number for each request and setTotalSize takes the
	 * server's "total". getAdapterData replaces it on every full reload.
	 */
	private PageManager pm;
	/**
	 * Page size, passed as a string to ApiManager.movielist: 20 rows a request here, 40 in the
	 * upcoming list.
	 */
	private String rowNum = "20";

	@ViewInject(R.id.movie_showing_refreshable_view)
	private RefreshableView refreshableView;

	/**
	 * Kept across onCreateView calls, so the list, its adapter and its rows survive when the
	 * fragment's view is rebuilt.
	 */
	private View rootView;
	/**
	 * Saved on first creation; getItemView inflates rows with it.
	 */
	private LayoutInflater minflater;
	/**
	 * The city whose movies the rows hold. Public and static, so the value is shared by every
	 * instance of this fragment.
	 */
	public static String preXzqhid = "";

	/**
	 * Used only after a pull found no city and ApiManager.citycode returned true. It rebuilds the
	 * parent MovieFragment's spinner from ApiManager.cityList, and if that list has entries it
	 * copies the selected city's code and name into MovieFragment's static fields, so the next
	 * pull can load movies. The adapter is set before getSelectedItem because the selection is
	 * read from the new adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MovieFragment mf = (MovieFragment) getParentFragment();
			mf.cityAdapter = new ArrayAdapter<City>(getActivity(),
					R.layout.spinner_selected_item, ApiManager.cityList);
			mf.spinner.setAdapter(mf.cityAdapter);
			if (ApiManager.cityList != null && ApiManager.cityList.size() > 0) {
				MovieFragment.xzqhid = ((City) mf.spinner.getSelectedItem())
						.getCitycode();
				MovieFragment.dqxzqhName = ((City) mf.spinner.getSelectedItem())
						.getName();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// First creation inflates and wires everything; later calls skip all of it and only check
		// for a city change.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.movie_showing, container,
					false);
			// Must come before listView or refreshableView are used, since injection is what
			// assigns them.
			ViewUtils.inject(this, rootView);
			minflater = inflater;
			adapter = new MovieShowingAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent,
						View view, int position, long id) {
					// Opens the detail screen with the movie and status "1"; the upcoming list
					// passes "0".
					Intent intent = new Intent(getActivity(),
							MovieDetailActivity.class);
					Bundle bundle = new Bundle();
					Movie movie = (Movie) adapter.getItem(position);
					bundle.putSerializable("movie", movie);
					bundle.putSerializable("status", "1");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// Paging state for pulls made before any full reload; getAdapterData replaces it.
			pm = new PageManager(rowNum);
			refreshableView.setListView(listView);
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					// With a city set, a pull appends the next page. Without one, it only fetches
					// cities, so movies come in on a later pull.
					if (MovieFragment.xzqhid != null
							&& !"".equals(MovieFragment.xzqhid)) {
						String result = ApiManager.movielist(
								String.valueOf(pm.getNextPage()), rowNum,
								MovieFragment.xzqhid);
						if (result != null && !"".equals(result)) {
							JSONObject resObj = JSON.parseObject(result);

							String resMsg = resObj
									.getString(ApiManager.result_key);
							// An empty body, a missing or different result key, or empty data
							// leaves the list unchanged; finishRefreshing still runs.
							if (resMsg != null && !"".equals(resMsg)) {
								if (resMsg.equals(ApiManager.msg_success)) {
									String data = resObj.getString("data");
									if (data != null && !"".equals(data)) {
										List<Movie> movieList = JSON
												.parseArray(data, Movie.class);
										if (movieList != null
												&& movieList.size() > 0) {
											// rows are added and the list told on the main thread
											listView.post(new Runnable() {
												@Override
												public void run() {
													for (Movie m : movieList) {
														adapter.addLast(m);
													}
													adapter.notifyDataSetChanged();
												}
											});
											// Total is stored only when the page held movies, so
											// an empty page leaves the previous total in place.
											String total = resObj
													.getString("total");
											pm.setTotalSize(total);
										}
									}
								}
							}
						}
					} else {
						boolean flag = ApiManager.citycode();
						if (flag) {
							Message ms = handler.obtainMessage();
							handler.sendMessage(ms);
						}
					}
					// Reached on every path, so the pull indicator always ends.
					refreshableView.finishRefreshing();
				}
			}, 0);
		} else if (!preXzqhid.equals(MovieFragment.xzqhid)) {
			// 在即将上映页换了城市: 再次显示时清掉旧城市的影片重新加载
			adapter.removeAll();
			// Reached only when the shown city differs from the one getAdapterData last recorded;
			// returning with the same city keeps the existing rows and paging.
			getAdapterData();
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Full reload. It records the city in preXzqhid for the check in onCreateView, and builds a
	 * new PageManager before the loader reads getNextPage. It removes no rows; onCreateView calls
	 * removeAll first.
	 */
	public void getAdapterData() {
		preXzqhid = MovieFragment.xzqhid;
		pm = new PageManager(rowNum);
		new MovieShowingLoader().execute();
	}

	/**
	 * 正在热映影片列表加载
	 */
	class MovieShowingLoader extends AsyncTask<Void, Integer, JSONObject> {

		/** The parsed movies, added to the list by onPostExecute on the main thread. */
		private List<Movie> movies = new ArrayList<Movie>();

		/**
		 * Runs off the main thread and keeps the parsed movies for onPostExecute. Returns null when
		 * the response body is null or empty.
		 */
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject resObj = null;
			String result = ApiManager.movielist(
					String.valueOf(pm.getNextPage()), rowNum,
					MovieFragment.xzqhid);
			if (result != null && !"".equals(result)) {
				resObj = JSON.parseObject(result);

				// resObj is returned even when the result key is not success, so onPostExecute can
				// still store "total" while adding no movies.
				String resMsg = resObj.getString(ApiManager.result_key);
				if (resMsg != null && !"".equals(resMsg)) {
					if (resMsg.equals(ApiManager.msg_success)) {
						String data = resObj.getString("data");
						if (data != null && !"".equals(data)) {
							List<Movie> movieList = JSON.parseArray(data,
									Movie.class);
							if (movieList != null && movieList.size() > 0) {
								movies = movieList;
							}
						}
					}
				}
			}

			return resObj;
		}

		@Override
		protected void onPostExecute(JSONObject v) {
			// v is null only when the body was null or empty, and then nothing changes. movies
			// starts as an empty list, so a failed parse still adds nothing.
			if (v != null) {
				String totalStr = v.getString("total");
				if (v != null && !AppUtil.isEmpty(totalStr)) {
					pm.setTotalSize(totalStr);
				}
				for (Movie m : movies) {
					adapter.addLast(m);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 正在热映影片列表
	 */
	class MovieShowingAdapter extends ListAdapter {

		/**
		 * 重写父类的方法防止添加两次id一样的值
		 */
		@Override
		public void addLast(Object obj) {
			// Linear scan by extId: if page 2 repeats a movie from page 1, the copy from page 1
			// stays and the new one is dropped. The cost grows with the list length.
			Movie movie = (Movie) obj;
			boolean flag = false;
			if (list != null) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					Movie m = (Movie) list.get(i);
					if (m.getExtId().equals(movie.getExtId())) {
						flag = true;
						break;
					}
				}
			}
			if (!flag) {
				list.add(obj);
			}
		}

		@Override
		@SuppressLint("InflateParams")
		public View getItemView(int position, View convertView, ViewGroup parent) {
			Movie movie = (Movie) this.getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				// Rows are inflated without a parent; the SuppressLint above covers that call.
				convertView = minflater.inflate(
						R.layout.movie_showing_list_item, null);
				holder = new ViewHolder();
				holder.movie_pic = (ImageView) convertView
						.findViewById(R.id.movie_showing_list_img);
				holder.movie_name = (TextView) convertView
						.findViewById(R.id.movie_showing_list_name_txt);

				holder.movie_summary = (TextView) convertView
						.findViewById(R.id.movie_showing_list_summary_txt);

				holder.movie_type = (TextView) convertView
						.findViewById(R.id.movie_showing_list_type_txt);

				holder.movie_score_one = (TextView) convertView
						.findViewById(R.id.movie_showing_list_score_one_txt);
				holder.movie_score_two = (TextView) convertView
						.findViewById(R.id.movie_showing_list_score_two_txt);
				holder.choose_seat = (Button) convertView
						.findViewById(R.id.movie_showing_list_chooseseat_btn);
				// The holder is tagged on the view, so a recycled row skips its findViewById
				// calls.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String remark = movie.getRemark();
			String scoreOne = "";
			String scoreTwo = "";
			// Splits the rating at the dot: "8.5" shows "8" in the first view and ".5分" in the
			// second, and "9" shows "9" and "分". A null or empty remark leaves both views empty.
			if (remark != null && !"".equals(remark)) {
				String[] score = remark.split("\\.");
				scoreOne = score[0];
				if (score.length > 1) {
					scoreTwo = "." + score[1] + "分";
				} else {
					scoreTwo = "分";
				}
			}
			// 加载网络图片
			String imageUrl = movie.getPoster();
			if (imageUrl != null && !"".equals(imageUrl)) {
				// The poster URL gets the ImageConstant.IMG_220 suffix, and the loader gets the
				// row position along with the target view.
				ImageLoader loader = new ImageLoader(getActivity(), imageUrl+ImageConstant.IMG_220,
						holder.movie_pic, position);
				loader.setBatchLoad(true);
			    loader.execute();// 异步获取网络图片，并显示
			}

			holder.movie_name.setText(movie.getShowName());
			String highlight = movie.getHighlight();
			// A null highlight is shown as empty text.
			if(highlight == null){
				highlight = "";
			}
			holder.movie_summary.setText(highlight);

			holder.movie_type.setText(movie.getShowVersion());
			holder.movie_score_one.setText(scoreOne);
			holder.movie_score_two.setText(scoreTwo);

			// The listener is set again on each bind, so a recycled row's button opens the cinema
			// list for the movie the row now shows.
			holder.choose_seat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							CinemaListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("movie", movie);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			/** 影片图片 */
			ImageView movie_pic;
			/** 电影名称 */
			TextView movie_name;
			/** 梗概 */
			TextView movie_summary;
			/** 影片类型 */
			TextView movie_type;
			/** 评分 */
			TextView movie_score_one;
			/** 评分 */
			TextView movie_score_two;
			/** 立即购票 */
			Button choose_seat;
		}

	}
}
