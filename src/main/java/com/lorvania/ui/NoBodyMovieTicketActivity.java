/*
 * Lists not-yet-collected tickets page by page. Each NoBodyMovieLoader fetches a page of 20 orders
 * off the main thread and keeps only status "5" orders. On the main thread it appends them to the
 * adapter and passes the total to ListScrollListener, whose loadNext callback starts the next
 * loader. A failed response stores its code and message in ApiManager and sends an empty message
 * to the handler. Tapping a row opens MyMovieTicketDetailActivity with the order under "t".
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;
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

/**
 * 未取影票
 */
@ContentView(R.layout.nobody_movie_ticket)
public class NoBodyMovieTicketActivity extends BaseActivity{
	
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
    
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	
	@ViewInject(R.id.nobody_movie_ticket_listview)
	private ListView listView;
	
	private NoBodyMovieTicketAdapter adapter;
	
	private ListScrollListener scroll;
	
	private NoBodyMovieLoader loader;
	
	private LayoutInflater minflater; 
	
	/**
	 * Shared by every row: getView overwrites it for each row and then shows it, so a code outside
	 * "1"–"7" keeps the label of the row bound just before.
	 */
	public static String status = "";
	
	@OnClick(R.id.common_title_left_img)
	public void backFn(View v){
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		minflater = getLayoutInflater();
		title.setText("未取影票");
		limage.setImageResource(R.drawable.left);
		adapter = new NoBodyMovieTicketAdapter();
		listView.setAdapter(adapter);
		
		scroll = new ListScrollListener();
		scroll.setNext(new ListScrollListener.LoadNextPage() {
			
			public void loadNext() {
				// A new task is created for each page because an AsyncTask instance can be
				// executed only once.
				loader = new NoBodyMovieLoader();
				loader.execute();
			}
		});
		
		listView.setOnScrollListener(scroll);
		// The first page loads at once; later pages come from the scroll listener.
		loader = new NoBodyMovieLoader();
        loader.execute();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Order t = (Order) adapter.getItem(position);
				Intent intent = new Intent(NoBodyMovieTicketActivity.this, MyMovieTicketDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("t", t);
				bundle.putString("status", "未取票");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	class NoBodyMovieLoader extends AsyncTask<Void, Integer, JSONObject>{

		/** The page's issued orders, added to the list by onPostExecute on the main thread. */
		private List<Order> orders = new ArrayList<Order>();

		@Override
		protected JSONObject doInBackground(Void... params) {
				// The page number is read from scroll.currentPage, which this code never changes.
				// The page size "20" matches the 20 passed to loadComplete.
				String result = ApiManager.orderInquire("1",String.valueOf(scroll.currentPage),"20");
				JSONObject resObj = null;
				if(result!=null && !"".equals(result)){
					resObj = JSON.parseObject(result);
					String res = resObj.getString(ApiManager.result_key);
					// Success requires the result key to equal ApiManager.msg_success; any other
					// value takes the failure branch.
					if(res!=null && !"".equals(res) && res.equals(ApiManager.msg_success)){
						String data = resObj.getString("data");
						if(data!=null && !"".equals(data)){
							List<Order> orderList = JSON.parseArray(data, Order.class);
							// A missing or empty data array adds no rows but still returns the
							// response, so the total is still reported.
							if(orderList!=null && orderList.size()>0){
								for (Order c : orderList) {
									//只保留系统已出票的订单
									if("5".equals(c.getStatus())){
										// Because of this filter, a page may add fewer than 20
										// rows, or none at all.
										orders.add(c);
									}
								}
								return resObj;
							}
						}
					}else{
						// The statics are set before the message is sent, so the handler runs
						// after this response's code and message are stored.
						ApiManager.res = res;
						ApiManager.resMsg = resObj.getString(ApiManager.msg);
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					}
				}
				// Null only when the body was empty. A parsed failure still returns the object, so
				// onPostExecute runs and adds no rows.
				return resObj;
		}
		
		protected void onPostExecute(JSONObject v) {
			if(v!=null){
				String totalStr = v.getString("total");
				if(v!=null && !AppUtil.isEmpty(totalStr)){
					// For example, total "45" leads to loadComplete(45, 20).
					int total = Integer.valueOf(totalStr);
					scroll.loadComplete(total,20);
				}
				for (Order c : orders) {
					adapter.addLast(c);
				}
				// Called once after the whole page is appended, not once per order.
				adapter.notifyDataSetChanged();
			}
		};	
	}
	
	private Handler handler = new Handler(){
		// The message carries no data; the code and text were left in ApiManager.res and resMsg
		// just before it was sent.
		public void handleMessage(Message msg) {
			
			ShowMsgUtil.showMsg(NoBodyMovieTicketActivity.this);
		}
	};
	
	class NoBodyMovieTicketAdapter extends BaseAdapter{
		
       private List<Order> list = new ArrayList<Order>();
       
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
			// The row position doubles as the id.
			return position;
		}
		
		public void addLast(Order order){
			list.add(order);
		}
		
		public void addFirst(Order order){
			list.add(0, order);
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			Order order = (Order) getItem(position);
			ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is reused, and its ViewHolder
			// tag avoids repeating the findViewById calls.
			if(convertView==null){
				convertView = minflater.inflate(R.layout.nobody_movie_ticket_list_item, null);
				holder =new ViewHolder();
				holder.movie_ticket_pic = (ImageView) convertView.findViewById(R.id.nobody_movie_ticket_list_img);
				holder.movie_ticket_name = (TextView) convertView.findViewById(R.id.nobody_movie_ticket_name_txt);
				holder.movie_ticket_cityName = (TextView) convertView.findViewById(R.id.nobody_movie_ticket_cinemaCity_txt);
				holder.movie_ticket_date = (TextView) convertView.findViewById(R.id.nobody_movie_ticket_date_txt);
				holder.movie_ticket_money = (TextView) convertView.findViewById(R.id.movie_ticket_wait_money_detail_txt);
				holder.yfTxt = (TextView) convertView.findViewById(R.id.nobody_movie_ticket_money_txt);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String imageUrl = order.getPoster();
			if(imageUrl!=null && !"".equals(imageUrl)){
				// Loads the poster with the IMG_220 suffix into the row's image view and passes
				// the position along with it.
				ImageLoader loader = new ImageLoader(NoBodyMovieTicketActivity.this, imageUrl+ImageConstant.IMG_220, holder.movie_ticket_pic, position);
				loader.execute();
			}
			holder.movie_ticket_name.setText(order.getShowName());
			holder.movie_ticket_cityName.setText(order.getCinemaName());
			holder.movie_ticket_date.setText(order.getShowDate());
			holder.movie_ticket_money.setText("￥"+order.getAmount());
			// Every order in this adapter has status "5", because the loader adds nothing else, so
			// each row shows 系统已出票.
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
			}
			holder.yfTxt.setText(status);
			return convertView;
		}
		
		class ViewHolder{
			ImageView movie_ticket_pic;
			TextView movie_ticket_name;
			TextView movie_ticket_cityName;
			TextView movie_ticket_date;
			TextView movie_ticket_money;
			TextView yfTxt;
		}
		
	}
}
