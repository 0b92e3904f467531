/*
 * Shows one movie-ticket order. onCreate reads the Order passed under the extra "t", fetches its
 * OrderDetail by sid on a background thread, and posts it to the handler, which fills the labels
 * on the main thread. Tapping cancel asks for confirmation, calls cancelTicket on another thread
 * and posts the boolean back with what set to 1. The handler then either sets result 100 and
 * finishes, or shows the API message. The handler also builds the cinema field from the detail,
 * and the map click needs that field before it opens CinemaMapActivity.
 */
package com.lorvania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.Order;
import com.lorvania.api.entity.OrderDetail;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.ImageConstant;
import com.lorvania.common.ImageLoader;
import com.lorvania.util.ToastUtil;

/**
 * 我的影票详情
 */
@ContentView(R.layout.my_movie_ticket_detail)
public class MyMovieTicketDetailActivity extends BaseActivity{
	
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
    
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	
	@ViewInject(R.id.my_movie_out_ticket_status_txt)
	private TextView out_ticket_status;
	
	@ViewInject(R.id.my_movie_out_ticket_img)
	private ImageView my_movie_out_ticket_img;
	
	@ViewInject(R.id.my_movie_ticket_detail_name_txt)
	private TextView ticket_detail_name_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail_addr_txt)
	private TextView ticket_detail_addr_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail_sj_detail_txt)
	private TextView ticket_detail_sj_detail_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail_zw_detail_txt)
	private TextView ticket_detail_zw_detail_txt;//这里是座位号和排号
	
	@ViewInject(R.id.my_movie_ticket_detail__je_txt)
	private TextView ticket_detail__je_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail__zs_txt)
	private TextView ticket_detail__zs_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail__zs_je_txt)
	private TextView ticket_detail__zs_je_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail__sjhm_detail_txt)
	private TextView ticket_detail__sjhm_detail_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail__lsh_nr_txt)
	private TextView ticket_detail__lsh_nr_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail_qph_nr_txt)
	private TextView ticket_detail_qph_nr_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail_bottom_txt)
	private TextView ticket_detail_bottom_txt;
	
	@ViewInject(R.id.my_movie_ticket_detail_qxdd)
	private Button my_movie_ticket_detail_qxdd;
	
	/**
	 * The order comes from the launching intent. If it is null, nothing is fetched and the cancel
	 * click does nothing.
	 */
	private Order order;
	
	@OnClick(R.id.common_title_left_img)
	public void backFn(View v){
		finish();
	}
	
	/**
	 * Set only by the handler once a detail with a non-empty status arrives; until then map taps
	 * are ignored.
	 */
	private Cinemas cinema;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before any use of the annotated views, which stay null until then.
		ViewUtils.inject(this);
		order = (Order) getIntent().getSerializableExtra("t");
		title.setText("订单详情");
		limage.setImageResource(R.drawable.left);
		if(order!=null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// An order with a null or empty sid never reaches the API, and a null detail
					// posts nothing, so in both cases the labels keep their layout text.
					if(order.getSid()!=null && !"".equals(order.getSid())){
						OrderDetail showMess = ApiManager.showOrderDetail(order.getSid());
						if(showMess!=null){
							// The message keeps the default what of 0, which routes it to the
							// detail branch of handleMessage.
							Message ms = handler.obtainMessage();
							ms.obj = showMess;
							handler.sendMessage(ms);
						}
					}
				}
			}).start();
		}
	}
	
	@OnClick(R.id.my_movie_ticket_detail_qxdd)
	public void qxdd(View v){
		if(order!=null){
			AlertDialog.Builder builder= new AlertDialog.Builder(this);
			// Because setCancelable(false) is set, the dialog closes only through its two buttons.
			builder.setTitle("取消订单")
			       .setMessage("确定要取消该订单吗？")
			       .setCancelable(false)
			       .setPositiveButton("是", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   new Thread(new Runnable() {
			    			
			    			@Override
			    			public void run() {
			    				// An empty sid posts nothing, so the screen stays open with no
			    				// feedback.
			    				if(order.getSid()!=null && !"".equals(order.getSid())){
			    					boolean flag = ApiManager.cancelTicket(order.getSid());
			    					Message ms = handler.obtainMessage();
			    					// what 1 marks a cancel result. obj holds the boolean boxed,
			    					// so the unboxing in handleMessage never sees null.
			    					ms.what = 1;
			    					ms.obj = flag;
			    					handler.sendMessage(ms);
			    				}
			    			}
			    		}).start();
			           }
			       })
			       .setNegativeButton("否", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.cancel();
			           }
			       });
			       AlertDialog alert = builder.create();
			       alert.show(); 
		}
	}
	
	@OnClick(R.id.my_movie_ticket_detail_map_ll)
	public void map(View view){
		// cinema stays null until the detail loads, so early taps have no effect.
		if(cinema!=null){
			Intent intent = new Intent(this, CinemaMapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("cinema", cinema);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may update the views with
	 * results posted from the worker threads.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what==1){
				Boolean flag = (Boolean) msg.obj;
				if(flag){
					ToastUtil.showToast(MyMovieTicketDetailActivity.this, "取消成功！",0);
					// Result code 100 tells the launching screen that the order was cancelled.
					MyMovieTicketDetailActivity.this.setResult(100);
					finish();
				}else{
					ShowMsgUtil.showMsg(MyMovieTicketDetailActivity.this);
				}
			}else{
				OrderDetail showMess = (OrderDetail) msg.obj;
				if(showMess!=null){
					// Hidden first so that only a waiting-for-payment order (status "1") shows the
					// cancel button.
					my_movie_ticket_detail_qxdd.setVisibility(View.GONE);
					String status = showMess.getStatus();
					// Known codes are replaced by a Chinese label. An unknown code is shown as the
					// raw string, and a null or empty status is set as it is.
					if(status!=null && !"".equals(status)){
						// Only the name and coordinates are copied, which is all the map screen is
						// given.
						cinema = new Cinemas();
						cinema.setCinemaName(showMess.getCinemaName());
						cinema.setLatitude(showMess.getLatitude());
						cinema.setLongitude(showMess.getLongitude());
						if("1".equals(status)){
							status = "等待支付";
							my_movie_ticket_detail_qxdd.setVisibility(View.VISIBLE);
						}else if("2".equals(status)){
							status = "已支付";
						}else if("3".equals(status)){
							status = "等待完成支付";
						}else if("4".equals(status)){
							status = "已取票";
						}else if("5".equals(status)){
							status = "系统已出票";
						}else if("6".equals(status)){
							status = "取票机已获取";
						}else if("7".equals(status)){
							status = "已取票";
						}else if("-1".equals(status)){
							status = "出票失败";
						}else if("-2".equals(status)){
							status = "已退款";
						}else if("default".equals(status)){
							status = "已取消";
						}
					}
					out_ticket_status.setText(status);
					
					if(showMess.getShowName()!=null && !"".equals(showMess.getShowName())){
						ticket_detail_name_txt.setText(showMess.getShowName());
					}
					
					if(showMess.getCinemaName()!=null && !"".equals(showMess.getCinemaName())){
						String hallName = showMess.getHallName();
						if(hallName==null){
							hallName = "";
						}
						// Example: cinema "X" with a null hall name gives "X--".
						ticket_detail_addr_txt.setText(showMess.getCinemaName()+"--"+hallName);
					}
					
					if(showMess.getShowDate()!=null && !"".equals(showMess.getShowDate())){
						ticket_detail_sj_detail_txt.setText(showMess.getShowDate());
					}
					
					if(showMess.getSeats()!=null && !"".equals(showMess.getSeats())){
						
						String seatStr = showMess.getSeats();
						String seatTitle = showMess.getSeattitle();
						if(seatTitle!=null && !"".equals(seatTitle)){
							// Strips quotes and brackets from an array-style string. For example,
							// seats "2" with seat title ["3排5座","3排6座"] gives "2(3排5座,3排6座)".
							seatTitle = seatTitle.replace("\"", "").replace("[", "").replace("]", "");
							seatStr = seatStr+"("+seatTitle+")";
						}
						
						ticket_detail_zw_detail_txt.setText(seatStr);
					}
					
					
					if(showMess.getAmount()!=null && !"".equals(showMess.getAmount())){
						ticket_detail__je_txt.setText("¥ "+showMess.getAmount());
					}

					if(showMess.getSeats()!=null && !"".equals(showMess.getSeats())){
						ticket_detail__zs_txt.setText(showMess.getSeats()+"张，(含服务费");
					}
					
					// Used when the fee is missing; a fee of "3" gives "¥3/张" instead.
					String servicefee = "¥0/张";
					if(showMess.getServicefee()!=null && !"".equals(showMess.getServicefee())){
						servicefee = "¥"+showMess.getServicefee()+"/张";
					}
					ticket_detail__zs_je_txt.setText(servicefee);
					
					if(showMess.getMobile()!=null && !"".equals(showMess.getMobile())){
						ticket_detail__sjhm_detail_txt.setText(showMess.getMobile());
					}
					
					if(showMess.getSerialno()!=null && !"".equals(showMess.getSerialno())){
						ticket_detail__lsh_nr_txt.setText(showMess.getSerialno());
					}
					
					if(showMess.getVerifycode()!=null && !"".equals(showMess.getVerifycode())){
						ticket_detail_qph_nr_txt.setText(showMess.getVerifycode());
					}
					
					ticket_detail_bottom_txt.setText("客服电话：400-555-0100");
					
					String imageUrl = showMess.getPoster();
					if(imageUrl!=null && !"".equals(imageUrl)){
						// Appends the IMG_220 size suffix to the poster URL and loads the image
						// into the header view.
						ImageLoader loader = new ImageLoader(MyMovieTicketDetailActivity.this, imageUrl+ImageConstant.IMG_220, my_movie_out_ticket_img);
						loader.execute();
					}
				}else{
					ShowMsgUtil.showMsg(MyMovieTicketDetailActivity.this);
				}
			}
		}
	};
}
