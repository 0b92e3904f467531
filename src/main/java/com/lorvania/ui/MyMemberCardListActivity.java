/*
 * Shows the member cards that can pay for one screening, each with its discounted price, and lets
 * the user choose one to pay with. onCreate reads the screening and user values from the launching
 * intent and starts MyMemberCardLoader, which fetches the cards off the main thread and appends
 * them to MyMemberCardAdapter. Tapping a card opens MemberPayForActivity under
 * Constants.REQ_BUY_CARD; a completed payment closes this screen with Constants.RES_BUY_CARD. When
 * no cards come back and no server message is pending, the user is sent to bind a card under
 * request code 10, and a result of 10 starts a fresh load.
 */
package com.lorvania.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.CardDiscount;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.Constants;
import com.lorvania.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.mymerbercardlist)
public class MyMemberCardListActivity extends BaseActivity{
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	@ViewInject(R.id.mymerbercardlist_listview)
	private ListView listView;
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	private MyMemberCardAdapter myMemberCardAdapter;
	private MyMemberCardLoader myMemberCardLoader;
	
	/**
	 * Copied from the launching intent in onCreate; cinemaExtId, scheduleExtId and ps form the
	 * card request, while sid, sjhm and ps are forwarded to the payment screen.
	 */
	private String sid;
	private String cinemaExtId;
	private String scheduleExtId;
	private String price;
	private String sjhm;
	private String ps;
	@OnClick(R.id.common_title_left_txt)
	public void backFn(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before title, limage or listView are touched, since it is what fills those
		// fields.
		ViewUtils.inject(this);
		title.setText("我的会员卡列表");
		sid = getIntent().getStringExtra("sid");
		cinemaExtId = getIntent().getStringExtra("cinemaExtId");
		scheduleExtId = getIntent().getStringExtra("scheduleExtId");
		price = getIntent().getStringExtra("price");
		sjhm = getIntent().getStringExtra("sjhm");
		ps = getIntent().getStringExtra("ps");
		limage.setImageResource(R.drawable.left);
		myMemberCardAdapter = new MyMemberCardAdapter();
		listView.setAdapter(myMemberCardAdapter);
		// An AsyncTask can be executed only once, so each load needs a new MyMemberCardLoader, as
		// onActivityResult does too.
		myMemberCardLoader = new MyMemberCardLoader();
		myMemberCardLoader.execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(MyMemberCardListActivity.this,MemberPayForActivity.class);
				// Positions map straight onto the adapter's list because the list view has no
				// header rows.
				CardDiscount cardDiscount = (CardDiscount) myMemberCardAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("sid", sid);
				bundle.putSerializable("sjhm", sjhm);
				bundle.putSerializable("cardDiscount", cardDiscount);
				bundle.putSerializable("ps", ps);
				intent.putExtras(bundle);
				// The outcome of the payment screen is handled in onActivityResult under this same
				// request code.
				startActivityForResult(intent, Constants.REQ_BUY_CARD);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A finished payment passes Constants.RES_BUY_CARD back to whoever opened this screen and
		// then closes it.
		if(requestCode==Constants.REQ_BUY_CARD && resultCode==Constants.RES_BUY_PAY){
			setResult(Constants.RES_BUY_CARD);
			super.finish();
		}else if(requestCode==10 && resultCode==10){
			myMemberCardAdapter.removeAll();
			myMemberCardLoader = new MyMemberCardLoader();
			myMemberCardLoader.execute();
		}
	}

	/**
	 * Backs the list in the order cards are added; removeAll swaps in a new empty list rather than
	 * clearing the old one.
	 */
	class MyMemberCardAdapter extends BaseAdapter{
		private List<CardDiscount> list = new ArrayList<CardDiscount>();
		public void removeAll(){
			list = new ArrayList<CardDiscount>();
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
		public void addLast(CardDiscount mem){
			list.add(mem);
		}
		public void addFirst(CardDiscount mem){
			list.add(0,mem);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CardDiscount mem = (CardDiscount) getItem(position);
			ViewHolder holder;
			// Rows are inflated only when the list view has none to recycle, and the ViewHolder
			// tag saves repeating the findViewById lookups.
			if(convertView==null){
				convertView = LayoutInflater.from(MyMemberCardListActivity.this).inflate(R.layout.mymerbercardlist_list_item, null);
				holder = new ViewHolder();
				holder.kh = (TextView) convertView.findViewById(R.id.mymerbercardlist_name_txt);
				holder.jg = (TextView) convertView.findViewById(R.id.mymerbercardlist_kh_txt);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.kh.setText(mem.getCardno());
			holder.jg.setText("￥"+mem.getDiscountPrice());
			return convertView;
		}
		class ViewHolder{
			TextView kh, jg;
		}
		
	}
	class MyMemberCardLoader extends AsyncTask<Void, Integer, List<CardDiscount>>{

		@Override
		protected List<CardDiscount> doInBackground(Void... params) {
			// Runs on a worker thread; a null and an empty result are treated alike in
			// onPostExecute.
			return ApiManager.cardDiscount(cinemaExtId, scheduleExtId, ps);
		}
		@Override
		protected void onPostExecute(List<CardDiscount> result) {
			super.onPostExecute(result);
			// All cards are appended before a single notifyDataSetChanged redraws the list.
			if(result != null && result.size()>0){
				for(CardDiscount c : result){
					myMemberCardAdapter.addLast(c);
				}
				myMemberCardAdapter.notifyDataSetChanged();
			}else{
				// When ApiManager.res holds a value, that server message is shown; otherwise an
				// empty result is taken to mean no card is bound yet.
				if(ApiManager.res != null){
					ShowMsgUtil.showMsg(MyMemberCardListActivity.this);
				}else{
					ToastUtil.showToast(MyMemberCardListActivity.this, "请先绑定会员卡！",0);
					Intent intent = new Intent(MyMemberCardListActivity.this,MyMemberCardDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag", "1");
					intent.putExtras(bundle);
					// Request code 10 matches the reload branch in onActivityResult.
					startActivityForResult(intent, 10);
				}
			}
		}
		
		
	}
}
