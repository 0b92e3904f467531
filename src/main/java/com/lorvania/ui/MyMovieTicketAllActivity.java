/*
 * Lists the user's movie-ticket orders in three tabs, fetching them page by page from
 * ApiManager.orderInquire with a page size of 20. Each tab handler puts its code into s_status,
 * clears the adapter, resets the ListScrollListener's paging to page 1 and starts a new
 * MyMovieTicketLoader; scrolling to the end starts another loader for scroll.currentPage. The
 * loader parses the JSON reply on a worker thread, passes server errors to the main thread through
 * handler, and in onPostExecute appends the page and reports the total to the scroll listener.
 * Tapping a row opens the order's detail under request 100, and a result of 100 switches to the
 * dfkd tab.
 */
package com.lorvania.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.Order;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.ImageConstant;
import com.lorvania.common.ImageLoader;
import com.lorvania.common.ListScrollListener;
import com.lorvania.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.movie_ticket_common_list)
public class MyMovieTicketAllActivity extends BaseActivity{
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	@ViewInject(R.id.cgdd_radio_btn)
	private RadioButton cgdd_radio_btn;
	@ViewInject(R.id.qbdd_radio_btn)
	private RadioButton qbdd_radio_btn;
	@ViewInject(R.id.dfkd_radio_btn)
	private RadioButton dfkd_radio_btn;
	@ViewInject(R.id.movie_ticket_all_cp_chooseseat_btn)
	private Button movie_ticket_all_cp_chooseseat_btn;
	private List<Order> orderlist = null;
	@ViewInject(R.id.movie_ticket_common_listview)
	private ListView listView;
	private MyMovieTicketAdapter movieTicketAdapter;
	private MyMovieTicketLoader movieTicketLoader;
	private ListScrollListener scroll;
	/**
	 * The most recently started task; onPostExecute compares itself against this field to decide
	 * whether its page still counts.
	 */
	private MyMovieTicketLoader loader;
	/**
	 * Shared and static: getView overwrites it for every row it binds, so it only holds the label
	 * of the last row drawn.
	 */
	public static String status = "";
	/**
	 * The tab code read by doInBackground on the worker thread, so each tab handler sets it before
	 * starting the loader.
	 */
	public static String s_status = "0";
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; doInBackground
	 * posts to it so the server message is shown from the main thread rather than from the worker.
	 */
	private Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ShowMsgUtil.showMsg(MyMovieTicketAllActivity.this);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("我的影票");
		limage.setImageResource(R.drawable.left);
		movieTicketAdapter = new MyMovieTicketAdapter();
		listView.setAdapter(movieTicketAdapter);
		scroll = new ListScrollListener();
		// Called by the scroll listener when more rows are wanted; the page number is read from
		// scroll when the task runs, not here.
		scroll.setNext(new ListScrollListener.LoadNextPage() {
			@Override
			public void loadNext() {
				loader = new  MyMovieTicketLoader();
				loader.execute();
			}
		});
		listView.setOnScrollListener(scroll);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Order t = (Order) movieTicketAdapter.getItem(position);
				Intent intent = new Intent(MyMovieTicketAllActivity.this,MyMovieTicketDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("t", t);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});
		// performClick runs the tab's @OnClick handler, which also starts the first load, so
		// onCreate needs no load of its own; "1" opens the dfkd tab and anything else, null
		// included, opens qbdd.
		String from = getIntent().getStringExtra("from");
		if(!AppUtil.isEmpty(from) && from.equals("1")){
			dfkd_radio_btn.performClick();
		}else{
			qbdd_radio_btn.performClick();
		}
	}
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		// The detail screen returning 100 switches to the dfkd tab, which reloads that tab from
		// page 1.
		if(req==100 && res==100){
			dfkd_radio_btn.performClick();
		}
	}
	@OnClick(R.id.common_title_left_txt)
	public void backFn(View v){
		finish();
	}
	@OnClick(R.id.cgdd_radio_btn)
	public void bdhykBtn(View v){
		s_status = "0";
		cgdd_radio_btn.setBackgroundResource(R.drawable.my_movie_tab_selector);
		qbdd_radio_btn.setBackgroundResource(R.drawable.main_my_all_background);
		dfkd_radio_btn.setBackgroundResource(R.drawable.main_my_all_background);
		movieTicketAdapter.removeAll();
		listView.setAdapter(movieTicketAdapter);
		scroll.currentPage = 1;
		scroll.isLastPage = false;
		scroll.loadMore = true;
		loader = new  MyMovieTicketLoader();
		loader.execute();
	}
	@OnClick(R.id.qbdd_radio_btn)
	public void qbddBtn(View v){
		s_status = "1";
		qbdd_radio_btn.setBackgroundResource(R.drawable.my_movie_tab_selector);
		cgdd_radio_btn.setBackgroundResource(R.drawable.main_my_all_background);
		dfkd_radio_btn.setBackgroundResource(R.drawable.main_my_all_background);
		movieTicketAdapter.removeAll();
		listView.setAdapter(movieTicketAdapter);
		scroll.currentPage = 1;
		scroll.isLastPage = false;
		scroll.loadMore = true;
		loader = new  MyMovieTicketLoader();
		loader.execute();
	}
	@OnClick(R.id.dfkd_radio_btn)
	public void dfkdBtn(View v){
		s_status = "2";
		dfkd_radio_btn.setBackgroundResource(R.drawable.my_movie_tab_selector);
		cgdd_radio_btn.setBackgroundResource(R.drawable.main_my_all_background);
		qbdd_radio_btn.setBackgroundResource(R.drawable.main_my_all_background);
		movieTicketAdapter.removeAll();
		movieTicketAdapter.removeAll();
		listView.setAdapter(movieTicketAdapter);
		scroll.currentPage = 1;
		scroll.isLastPage = false;
		scroll.loadMore = true;
		loader = new  MyMovieTicketLoader();
		loader.execute();
	}
	class MyMovieTicketAdapter extends BaseAdapter{
		private List<Order> list = new ArrayList<Order>();
		public void removeAll(){
			list = new ArrayList<Order>();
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
			return position;
		}
		public void addLast(Order order){
			// Rows equal by Order.equals to one already present are skipped, so a page fetched
			// twice adds nothing new.
			if(!list.contains(order)){
				list.add(order);
			}
		}
		public void addFirst(Order order){
			if(!list.contains(order)){
				list.add(0,order);
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Order order = (Order) getItem(position);
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(MyMovieTicketAllActivity.this).inflate(R.layout.movie_ticket_common_list_item, null);
				holder = new ViewHolder();
				holder.movie_ticket_pic = (ImageView) convertView.findViewById(R.id.movie_ticket_all_list_img);
				holder.movie_ticket_name = (TextView) convertView.findViewById(R.id.movie_ticket_all_name_txt);
				holder.movie_ticket_cityName = (TextView) convertView.findViewById(R.id.movie_ticket_all_city_name_txt);
				holder.movie_ticket_date = (TextView) convertView.findViewById(R.id.movie_ticket_all_date_txt);
				holder.movie_ticket_money = (TextView)convertView.findViewById(R.id.movie_ticket_wait_money_detail_txt);
				holder.btn = (TextView) convertView.findViewById(R.id.movie_ticket_all_cp_chooseseat_btn);
				holder.yfTxt = (TextView)convertView.findViewById(R.id.movie_ticket_all_money_txt);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			String imageUrl = order.getPoster();
			// The poster is fetched only for a non-empty URL, with ImageConstant.IMG_220 appended
			// and the row position passed to the loader.
			if(imageUrl != null && !"".equals(imageUrl)){
				ImageLoader loader = new ImageLoader(MyMovieTicketAllActivity.this, imageUrl+ImageConstant.IMG_220,holder.movie_ticket_pic,position);
				loader.execute();
			}
			holder.movie_ticket_name.setText(order.getShowName());
			holder.movie_ticket_cityName.setText(order.getCinemaName());
			holder.movie_ticket_date.setText(order.getShowDate());
			holder.movie_ticket_money.setText("￥"+order.getAmount());
			// Codes 4 and 7 show the same label; as on the detail screen, a code not listed here is
			// shown as the raw code.
			if("1".equals(order.getStatus())){
				status = "等待支付";
			}else if("2".equals(order.getStatus())){
				status = "已支付";
			}else if("3".equals(order.getStatus())){
				status = "等待完成支付";
			}else if("4".equals(order.getStatus())){
				status = "已取票";
			}else if("5".equals(order.getStatus())){
				status = "系统已出票";
			}else if("6".equals(order.getStatus())){
				status = "取票机已获取";
			}else if("7".equals(order.getStatus())){
				status = "已取票";
			}else if("-1".equals(order.getStatus())){
				status = "出票失败";
			}else if("-2".equals(order.getStatus())){
				status = "已退款";
			}else if("default".equals(order.getStatus())){
				status = "已取消";
			}else{
				status = order.getStatus();
			}
			holder.btn.setText(status);
			// Only orders with status "1" get the pay action, which opens MyCouponDetailActivity
			// with the order.
			if("等待支付".equals(status)){
				holder.btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MyMovieTicketAllActivity.this,MyCouponDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", order);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}else{
				// recycled rows must not keep the pay action of a previous order
				holder.btn.setOnClickListener(null);
			}
			return convertView;
		}
		class ViewHolder{
			ImageView movie_ticket_pic;
			TextView movie_ticket_name, movie_ticket_cityName,movie_ticket_date,movie_ticket_money,yfTxt,btn;
		}
		
	}
	class MyMovieTicketLoader extends AsyncTask<Void, Integer, JSONObject>{

		/** The page's orders, added to the list by onPostExecute on the main thread. */
		private List<Order> orders = new ArrayList<Order>();

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Page size "20" here must match the 20 given to scroll.loadComplete, or the paging
			// arithmetic would disagree with what was fetched.
			String result = ApiManager.orderInquire(s_status, String.valueOf(scroll.currentPage), "20");
			JSONObject resObj = null;
			// A null or empty reply leaves resObj null, so onPostExecute adds nothing and changes
			// no paging state.
			if(result != null && !"".equals(result)){
				resObj = JSON.parseObject(result);
				String res = resObj.getString(ApiManager.result_key);
				// On success the orders stay an empty list when "data" is missing or holds no
				// items, so the page adds no rows.
				if(res != null && !"".equals(res) && res.equals(ApiManager.msg_success)){
					String data = resObj.getString("data");
					if(data != null && !"".equals(data)){
						List<Order> orderList = JSON.parseArray(data, Order.class);
						if(orderList != null && orderList.size()>0){
							orders = orderList;
						}
					}
				}else{
					// The code and message go into ApiManager's static fields before the post,
					// because the handler's ShowMsgUtil call reads them from there.
					ApiManager.res = res;
					ApiManager.resMsg = resObj.getString(ApiManager.msg);
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}
			// Error replies are returned too; onPostExecute appends nothing for them, since orders
			// stays empty.
			return resObj;
		}
		@Override
		protected void onPostExecute(JSONObject v) {
			// Only the latest load counts: one a tab change left behind keeps its orders out of the
			// new tab's list.
			if(v != null && this == loader){
				// With no "total" field the page is dropped and scroll is not told the load
				// finished.
				String totalStr = v.getString("total");
				if(!AppUtil.isEmpty(totalStr)){
					int total = Integer.valueOf(totalStr);
					// Hands the total count and the page size to the scroll listener, which holds
					// the paging state (currentPage, isLastPage, loadMore) that the tab handlers
					// reset.
					scroll.loadComplete(total, 20);
					for(Order c : orders){
						movieTicketAdapter.addLast(c);
					}
					movieTicketAdapter.notifyDataSetChanged();
				}
			}
			
		}
		
	}
}
