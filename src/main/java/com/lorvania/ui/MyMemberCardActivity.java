/*
 * Shows the user's member cards as a list and links to the binding screen and the card detail
 * screen. onCreate attaches an empty adapter, then starts a background loader whose result is
 * appended to that adapter on the UI thread. Tapping a row passes that row's Card as a
 * Serializable extra under "mc", and the detail screen reads the same key. The bind button opens
 * the binding screen with no extras, so after a successful bind that screen starts a new copy of
 * this list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.entity.Card;
import com.lorvania.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.mymerbercard)
public class MyMemberCardActivity extends BaseActivity{
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	@ViewInject(R.id.mymerbercard_djbdhyk_btn)
	private Button djbdhyk_btn;
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	@ViewInject(R.id.mymerbercard_listview)
	private ListView listView;
	private MyMemberCardAdapter myMemberCardAdapter;
	private MyMemberCardLoader myMemberCardLoader;
	@OnClick(R.id.common_title_left_btn)
	public void backFn(View e) {
		this.finish();
	}
	@OnClick(R.id.mymerbercard_djbdhyk_btn)
	public void bdhykBtn(View e){
		// No bundle is attached, and the binding screen relies on that: on success it opens the
		// card list instead of returning a result code.
		Intent intent = new Intent(MyMemberCardActivity.this, MyMemberCardDetailActivity.class);
		this.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("我的会员卡");
		limage.setImageResource(R.drawable.left);
		// The adapter is attached before the loader runs, so the list is empty until onPostExecute
		// fills it.
		myMemberCardAdapter = new MyMemberCardAdapter();
		listView.setAdapter(myMemberCardAdapter);
		myMemberCardLoader = new MyMemberCardLoader();
		myMemberCardLoader.execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem reads the adapter's list at the tapped position, so the Card matches the
				// row shown.
				Card mc = (Card)myMemberCardAdapter.getItem(position);
				Intent intent = new Intent(MyMemberCardActivity.this, MyMemberCardItemDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mc", mc);
				intent.putExtras(bundle);
				MyMemberCardActivity.this.startActivity(intent);
			}
		});
		
		
		
		
	}
	
	/**
	 * Fetches the cards off the main thread and appends them on the UI thread. A null or empty
	 * result leaves the list as it was and shows no message.
	 */
	class MyMemberCardLoader extends AsyncTask<Void,Integer,List<Card>>{

		@Override
		protected List<Card> doInBackground(Void... params) {
			return ApiManager.cardList();
		}

		@Override
		protected void onPostExecute(List<Card> result) {
			if (result != null && result.size() > 0) {
				for (Card c :result) {
					myMemberCardAdapter.addLast(c);
				}
				// Notifying once after all cards are appended redraws the list a single time.
				myMemberCardAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Keeps cards in its own ArrayList in the order they were added. Each row shows the card's
	 * cinema name and card id.
	 */
	class MyMemberCardAdapter extends BaseAdapter{
		private List<Card> list = new ArrayList<Card>();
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
		
		public void addLast(Card mem){
			list.add(mem);
		}
		
		public void addFirst(Card mem){
			((ArrayList<Card>) list).add(0, mem);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Card mem = (Card)getItem(position);
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so the findViewById
			// lookups run only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyMemberCardActivity.this).inflate(R.layout.mymerbercard_list_item, null);
				holder = new ViewHolder();
				holder.mc = (TextView)convertView.findViewById(R.id.mymerbercard_name_txt);
				holder.kh = (TextView)convertView.findViewById(R.id.mymerbercard_kh_txt);
				holder.right = (ImageView)convertView.findViewById(R.id.mymerbercard_right_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.mc.setText(mem.getCinemaName());;
			holder.kh.setText(mem.getCardId());
			return convertView;
		}
		
		class ViewHolder{
			TextView mc;
			TextView kh;
			ImageView right;
			ImageView bg;
		}
		
	}
	
}
