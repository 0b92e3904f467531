/*
 * Shows the upcoming movies for the city in MovieFragment.xzqhid, loaded through
 * ApiManager.movieIMList at 40 rows a page. Unlike the now-showing list, every onCreateView clears
 * the rows and runs getAdapterData. setUserVisibleHint also starts a first-page load each time the
 * tab becomes visible after the adapter exists. Full loads go through MovieUpcomingLoader, pulls
 * fetch the next page themselves and post the rows, and MovieUpcomingAdapter.addLast drops movies
 * whose extId is already listed. With no city set, a pull fetches cities and the handler fills the
 * parent fragment's spinner.
 */
package com.lorvania.ui;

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
 * 即将上映
 */
public class MovieUpComingFragment extends Fragment {

	@ViewInject(R.id.movie_upcoming_listview)
	public ListView listView;
	/**
	 * Created once, with rootView; its existence is also what lets setUserVisibleHint start a
	 * load.
	 */
	public MovieUpcomingAdapter adapter;
	/**
	 * Page size sent with every movieIMList request.
	 */
	private String rowNum = "40";
	/**
	 * Paging state: getNextPage gives the page to request and setTotalSize stores the server's
	 * "total". Each getAdapterData call replaces it.
	 */
	private PageManager pm;

	@ViewInject(R.id.movie_upcoming_refreshable_view)
	private RefreshableView refreshableView;

	/**
	 * Cached across onCreateView calls; only the first call inflates and wires it.
	 */
	private View rootView;
	private LayoutInflater minflater;
	public static String preXzqhid = "";

	/**
	 * After ApiManager.citycode succeeds, this fills the parent MovieFragment's spinner from
	 * ApiManager.cityList. If that list has entries, it stores the selected city's code and name
	 * in MovieFragment's static fields for the next pull. The adapter is set before the selection
	 * is read.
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
		
		// Inflation, injection, adapter and listener setup happen only the first time; the reload
		// below runs on every call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.movie_upcoming, container,
					false);
			ViewUtils.inject(this, rootView);
			minflater = inflater;
			adapter = new MovieUpcomingAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent,
										View view, int position, long id) {
					Intent intent = new Intent(getActivity(),
							MovieDetailActivity.class);
					Bundle bundle = new Bundle();
					Movie movie = (Movie) adapter.getItem(position);
					bundle.putSerializable("movie", movie);
					// Passes status "0" to the detail screen; the now-showing list passes "1".
					bundle.putSerializable("status", "0");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// Paging state for pulls; the getAdapterData call at the end of this method replaces
			// it straight away.
			pm = new PageManager(rowNum);

			refreshableView.setListView(listView);
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					// Without a city, this pull only fetches the city list; movies load on a later
					// pull once the handler has set xzqhid.
					if (MovieFragment.xzqhid != null && !"".equals(MovieFragment.xzqhid)) {
						String result = ApiManager.movieIMList(
								String.valueOf(pm.getNextPage()), rowNum,
								MovieFragment.xzqhid);
						if (result != null && !"".equals(result)) {
							JSONObject resObj = JSON.parseObject(result);

							String resMsg = resObj
									.getString(ApiManager.result_key);
							// Any failed step leaves the rows as they are, and finishRefreshing
							// below still runs.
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
											// Total is updated only when the page had movies.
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

					// Runs on every path, so the pull indicator always stops.
					refreshableView.finishRefreshing();
				}
			}, 0);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Rows are cleared and reloaded on every view creation, so no page or city from an earlier
		// visit is kept.
		adapter.removeAll();
		getAdapterData();
		return rootView;
	}
	
	
	/**
	 * Removes no rows. When setUserVisibleHint calls it, the first page is requested again on top
	 * of the existing rows, and addLast's extId check keeps those movies from appearing twice.
	 */
	public void getAdapterData() {
		pm = new PageManager(rowNum);
		new MovieUpcomingLoader().execute();
	}
	
	 // Fragment对用户可见时重新加载数据
	 @Override
	 public void setUserVisibleHint(boolean isVisibleToUser)
	 {
	    // Each time the tab becomes visible a fresh first page is requested. This can happen in
	    // addition to the load started in onCreateView; before that has built the adapter, the load
	    // is left to it.
	    super.setUserVisibleHint(isVisibleToUser);
	    if(isVisibleToUser && adapter != null)
	       getAdapterData();
	 } 

	/**
	 * 即将上映
	 *
	 */
	class MovieUpcomingLoader extends AsyncTask<Void, Integer, JSONObject> {

		/** The parsed movies, added to the list by onPostExecute on the main thread. */
		private List<Movie> movies = new ArrayList<Movie>();

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject resObj = null;
			String result = ApiManager.movieIMList(
					String.valueOf(pm.getNextPage()), rowNum,
					MovieFragment.xzqhid);
			if (result != null && !"".equals(result)) {
				resObj = JSON.parseObject(result);

				// A non-success result still returns resObj, so onPostExecute may store "total"
				// but adds no rows.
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
			// Null only when the response body was null or empty. movies stays an empty list
			// unless parsing produced at least one movie.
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
	 * 即将上映
	 *
	 */
	class MovieUpcomingAdapter extends ListAdapter {

		/**
		 * 重写父类的方法防止添加两次id一样的值
		 */
		@Override
		public void addLast(Object obj) {
			// Skips a movie whose extId matches any listed one; for example, a repeated first page
			// after a visibility reload adds nothing new.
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
		public View getItemView(int position, View convertView, ViewGroup parent) {
			Movie movie = (Movie) this.getItem(position);
			ViewHolder holder;
			// Builds the row and its holder only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = minflater.inflate(
						R.layout.movie_upcoming_list_item, null);
				holder = new ViewHolder();
				holder.movie_pic = (ImageView) convertView
						.findViewById(R.id.movie_upcoming_list_img);
				holder.movie_name = (TextView) convertView
						.findViewById(R.id.movie_upcoming_list_name_txt);
				holder.movie_summary = (TextView) convertView
						.findViewById(R.id.movie_upcoming_list_summary_txt);
				holder.movie_type = (TextView) convertView
						.findViewById(R.id.movie_upcoming_list_type_txt);

				holder.movie_score_one = (TextView) convertView
						.findViewById(R.id.movie_upcoming_list_score_one_txt);
				holder.movie_score_two = (TextView) convertView
						.findViewById(R.id.movie_upcoming_list_score_two_txt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rating split at the dot: "7.2" shows "7" and ".2分", "7" shows "7" and "分", and an
			// empty remark leaves both blank.
			String remark = movie.getRemark();
			String scoreOne = "";
			String scoreTwo = "";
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
				// Poster URL with the IMG_220 suffix, loaded off the list's own work into the
				// row's image view.
				ImageLoader loader = new ImageLoader(getActivity(), imageUrl+ImageConstant.IMG_220,
						holder.movie_pic, position);
				loader.setBatchLoad(true);
				loader.execute();// 异步获取网络图片，并显示
			}
			holder.movie_name.setText(movie.getShowName());
			holder.movie_type.setText(movie.getShowVersion());
			// A null highlight is shown as empty text.
			String highlight = movie.getHighlight();
			if(highlight == null){
				highlight = "";
			}
			holder.movie_summary.setText(highlight);

			holder.movie_score_one.setText(scoreOne);
			holder.movie_score_two.setText(scoreTwo);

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
		}

	}
}
