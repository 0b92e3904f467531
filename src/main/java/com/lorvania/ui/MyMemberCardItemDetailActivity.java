/*
 * Shows one member card. The card number and cinema come straight from the Card passed under "mc".
 * The phone number and balance are fetched by card id on a worker thread and posted to the
 * handler. The handler fills those two fields or, when the message carries no detail, shows
 * ShowMsgUtil's message.
 */
package com.lorvania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.Card;
import com.lorvania.api.entity.CardDetail;
import com.lorvania.common.BaseActivity;

@ContentView(R.layout.mymembercard_item_detail)
public class MyMemberCardItemDetailActivity extends BaseActivity {
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	@ViewInject(R.id.mymembercard_item_detail_sjhm_detail_txt)
	private TextView sjhm;
	@ViewInject(R.id.mymembercard_item_detail_kh_detail_txt)
	private TextView fkh;
	@ViewInject(R.id.mymembercard_item_detail_fkyc_detail_txt)
	private TextView fkyc;
	@ViewInject(R.id.mymembercard_item_detail_ye_detail_txt)
	private TextView ye;
	@OnClick(R.id.common_title_left_btn)
	public void backFn(View e) {
		this.finish();
	}
	/**
	 * Runs on the main thread. msg.obj is either a CardDetail or null, the latter from the empty
	 * message sent on failure. A missing phone number or balance blanks its field, and a balance
	 * of 12.5 shows as "12.5元".
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			CardDetail showMess = (CardDetail)msg.obj;
			if (showMess != null) {
				if (showMess.getPhoneNumber() != null) {
					sjhm.setText(showMess.getPhoneNumber());
				}else {
					sjhm.setText("");
				}
				
				if (showMess.getAccBalance() != null) {
					ye.setText(showMess.getAccBalance()+"元");
				}else {
					ye.setText("");
				}
				
			}else {
				ShowMsgUtil.showMsg(MyMemberCardItemDetailActivity.this);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Card mc = (Card)getIntent().getSerializableExtra("mc");
		// Injection must come before the setText calls below, because the view fields are null
		// until it runs.
		ViewUtils.inject(this);
		title.setText("我的会员卡");
		limage.setImageResource(R.drawable.left);
		// Without a Card, the card fields keep their layout text and no detail is requested.
		if (mc != null) {
			
			fkh.setText(mc.getCardId());
			fkyc.setText(mc.getCinemaName());
			
		}
		if (mc != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The card id shown in the list row is the lookup key for the detail.
					CardDetail showMess = ApiManager.cardDetail(mc.getCardId());
					// A null detail posts an empty message, so the handler shows the error.
					if (showMess != null) {
						Message ms = handler.obtainMessage();
						ms.obj = showMess;
						handler.sendMessage(ms);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
		
	}
}
