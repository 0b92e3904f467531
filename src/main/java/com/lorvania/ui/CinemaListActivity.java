/*
 * Lists the cinemas that show a given movie. onCreate reads the Movie extra, attaches an empty
 * CinemaListAdapter to the ListView and starts a CinemaListLoader. The loader fetches that movie's
 * cinemas for a region in doInBackground, and its onPostExecute appends them to the adapter on the
 * UI thread. Tapping a row opens CinemaDetailActivity with the movie and that row's cinema, and
 * each row's map button opens CinemaMapActivity with its cinema. The adapter's list is the shared
 * state: the loader fills it, while getView and the item-click listener read from it by position.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.Movie;
import com.lorvania.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.cinema_list)
public class CinemaListActivity extends BaseActivity {

	// 左边向左的图片
	@ViewInject(R.id.common_title_left_img)
	private ImageView leftView;

	// 中间title
	@ViewInject(R.id.common_title_center_txt)
	private TextView centerView;

	/**
	 * Filled by ViewUtils.inject from the string resource and shown as the header text at the end
	 * of onCreate.
	 */
	@ResInject(id = R.string.cinema_list_title_str, type = ResType.String)
	private String title;

	// cinema列表
	@ViewInject(R.id.cinema_listview)
	private ListView listView;

	/**
	 * Set in onCreate before the adapter exists, because getView inflates every new row through
	 * it.
	 */
	private LayoutInflater minflater;

	private CinemaListAdapter adapter;

	private CinemaListLoader loader;

	/**
	 * Read from the intent extra and may be null, in which case the loader makes no request and
	 * the list stays empty.
	 */
	private Movie movie;

	// 奇数颜色
	private int[] colors = new int[] { R.color.clicked_orange,
			R.color.score_red };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		this.movie = (Movie) this.getIntent().getSerializableExtra("movie");
		minflater = this.getLayoutInflater();

		// 初始化影城数据
		adapter = new CinemaListAdapter();
		// The adapter is attached while still empty; rows appear only after the loader's
		// onPostExecute adds items and calls notifyDataSetChanged.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CinemaListActivity.this,
						CinemaDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("movie", movie);
				// position indexes the adapter's list directly, so the Cinemas object shown in the
				// tapped row is passed along with the movie this screen was opened for.
				bundle.putSerializable("cinema",
						(Cinemas) adapter.getItem(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		//显示影城数据
		loader = new CinemaListLoader();
		// Runs the network fetch off the UI thread; an AsyncTask instance can be executed only
		// once, so a reload needs a new loader.
		loader.execute();

		// 画面框架
		leftView.setImageResource(R.drawable.left);
		centerView.setText(title);
	}

	@OnClick(R.id.common_title_left_img)
	public void backFn(View v) {
		this.finish();
	}

	// 自定义Adapter
	class CinemaListAdapter extends BaseAdapter {

		/**
		 * Backing list, touched only on the UI thread: appended in onPostExecute and read by
		 * getView and the click listener.
		 */
		private List<Cinemas> list = new ArrayList<Cinemas>();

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
			// The row position is used as the id, so ids shift whenever addFirst inserts an item
			// at the front.
			return position;
		}

		public void addLast(Cinemas cinema) {
			list.add(cinema);
		}

		public void addFirst(Cinemas cinema) {
			list.add(0, cinema);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Cinemas cinema = (Cinemas) getItem(position);
			ViewHolder holder;
			// A null convertView means no recycled row is available, so one is inflated and its
			// child views are cached in a ViewHolder tag; otherwise the cached holder is reused
			// and findViewById runs only once per row view.
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.cinema_list_item, null);
				holder = new ViewHolder();
				holder.cinema_name = (TextView) convertView
						.findViewById(R.id.cinema_list_item_name_txt);
				holder.cinema_address = (TextView) convertView
						.findViewById(R.id.cinema_list_item_address_txt);
				holder.cinema_cellphone = (TextView) convertView
						.findViewById(R.id.cinema_list_item_cellphone_txt);
				holder.cinema_distance = (TextView) convertView
						.findViewById(R.id.cinema_list_item_distance_txt);
				holder.cinema_map = (Button) convertView
						.findViewById(R.id.cinema_list_item_map_btn);
				holder.hyk = (ImageView)convertView.findViewById(R.id.cinema_list_hyk_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//积分卡支付是，图片显示
			String isCardPay = cinema.getIsCardPay();
			// Visibility changes only for these two exact values; any other value, including null,
			// leaves whatever visibility the recycled row last had.
			if("是".equals(isCardPay)){
				holder.hyk.setVisibility(View.VISIBLE);
			}else if("否".equals(isCardPay)){
				holder.hyk.setVisibility(View.GONE);
			}
			
			holder.cinema_name.setText(cinema.getCinemaName());
			holder.cinema_address.setText(cinema.getAddress());
			holder.cinema_cellphone.setText(cinema.getPhone());
			// A new listener is set on every bind so that a recycled row's map button opens the
			// cinema now shown in it, captured through the final local.
			holder.cinema_map.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 实现界面切换
					Intent intent = new Intent(CinemaListActivity.this,
							CinemaMapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("cinema", cinema);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// Only the length of colors (2) matters here, not its values: position 0 gives 0 and
			// color_two, position 1 gives 1 and color_one, position 2 gives 0 again, so rows
			// alternate.
			int colorPos = position % colors.length;
			if (colorPos == 0) {
				convertView
						.setBackgroundResource(R.drawable.cinema_list_item_color_two);
			} else {
				convertView
						.setBackgroundResource(R.drawable.cinema_list_item_color_one);
			}

			return convertView;
		}

		class ViewHolder {
			TextView cinema_name;
			TextView cinema_address;
			TextView cinema_cellphone;
			TextView cinema_distance;
			Button cinema_map;
			ImageView hyk;
		}
	}

	class CinemaListLoader extends
			AsyncTask<Void, Integer, List<Cinemas>> {

		@Override
		protected List<Cinemas> doInBackground(Void... params) {
			List<Cinemas> moviceCinemas = null;
			// With no movie no request is made and null is returned, which onPostExecute handles
			// the same as an empty result.
			if (movie != null) {
				// Queries by the movie's external id and the region id in the static
				// MovieFragment.xzqhid, so that field must already be set when this screen loads.
				moviceCinemas = ApiManager.moviceCinemas(movie.getExtId(),
						MovieFragment.xzqhid);
			}
			return moviceCinemas;
		}

		@Override
		protected void onPostExecute(List<Cinemas> result) {
			super.onPostExecute(result);
			// A null or empty result leaves the adapter untouched; otherwise each cinema is
			// appended in returned order and the list is refreshed once after all additions.
			if (result != null && result.size() > 0) {
				for (Cinemas c : result) {
					adapter.addLast(c);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}
}
