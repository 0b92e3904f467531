/*
 * Shows a ticket order for payment confirmation and starts payment either by member card or
 * through the Alipay SDK. onCreate fills the order state (tn, ps, yj, outtime, cinema and schedule
 * ids) in one of two ways. It either runs a background showOrderDetail call whose result reaches
 * handler with what 0, or reads intent extras directly. The method chosen with zfbBtnFn or ylBtnFn
 * decides what pay does: open MyMemberCardListActivity for a result, or run PayTask on a worker
 * thread that posts its status to handler with what 1. Both success paths set RES_BUY_DETAIL and
 * finish the page.
 */
package com.lorvania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.alipay.AlipayUtil;
import com.lorvania.alipay.PayResult;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.CinameSchedule;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.Order;
import com.lorvania.api.entity.OrderDetail;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.Constants;
import com.lorvania.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付确认 页面
 */
@ContentView(R.layout.mycoupon_detail)
public class MyCouponDetailActivity extends BaseActivity {
	@ViewInject(R.id.mycoupon_listview)
	private ListView listView;

	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	/**
	 * The left title image closes the page without setting a result.
	 */
	@OnClick(R.id.common_title_left_img)
	public void backFn(View v) {
		finish();
	}
	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	@ViewInject(R.id.mycoupon_detail_zfb_btn)
	private Button mycoupon_detail_zfb_btn;
	@ViewInject(R.id.mycoupon_detail_yl_btn)
	private Button mycoupon_detail_yl_btn;
	@ViewInject(R.id.mycoupon_detail_right_status_btn)
	private ImageView mycoupon_detail_right_status_btn;
	@ViewInject(R.id.mycoupon_detail_yl_right_status_btn)
	private ImageView mycoupon_detail_yl_right_status_btn;
	@ViewInject(R.id.mycoupon_detail_name_txt)
	private TextView mycoupon_detail_name_txt;
	@ViewInject(R.id.mycoupon_detail_addr_detail_txt)
	private TextView mycoupon_detail_addr_detail_txt;
	@ViewInject(R.id.mycoupon_detail_yy_detail_txt)
	private TextView mycoupon_detail_yy_detail_txt;
	@ViewInject(R.id.mycoupon_detail_ps_detail_txt)
	private TextView mycoupon_detail_ps_detail_txt;
	@ViewInject(R.id.mycoupon_detail_zje_detail_txt)
	private TextView mycoupon_detail_zje_detail_txt;
	@ViewInject(R.id.mycoupon_detail_zje_detail_zs_txt)
	private TextView mycoupon_detail_zje_detail_zs_txt;
	@ViewInject(R.id.mycoupon_detail_yfje_detail_txt)
	private TextView mycoupon_detail_yfje_detail_txt;
	@ViewInject(R.id.mycoupon_detail_phone_detail_txt)
	private TextView mycoupon_detail_phone_detail_txt;

	// 支付宝点击的两个 事件
	@OnClick({ R.id.mycoupon_detail_zfb_btn, R.id.mycoupon_detail_right_status_btn })
	public void zfbBtnFn(View v) {
		// The text button and the check image are both bound here; choosing Alipay enables its
		// check image and disables the member card one, so only one method looks selected.
		if (v == mycoupon_detail_zfb_btn || v == mycoupon_detail_right_status_btn) {
			mycoupon_detail_right_status_btn.setImageResource(R.drawable.mycoupon_detail_right_enable);
			mycoupon_detail_yl_right_status_btn.setImageResource(R.drawable.mycoupon_detail_right_disable);
			payType = "ali";
		}
	}

	// 微信点击两个 事件
	public void wxBtnFn(View v) {

	}

	// 银联点击的两个 事件
	@OnClick({ R.id.mycoupon_detail_yl_btn, R.id.mycoupon_detail_yl_right_status_btn })
	public void ylBtnFn(View v) {
		// Same as zfbBtnFn but reversed: member card becomes the selected method and the Alipay
		// check image is disabled.
		if (v == mycoupon_detail_yl_btn || v == mycoupon_detail_yl_right_status_btn) {
			mycoupon_detail_yl_right_status_btn.setImageResource(R.drawable.mycoupon_detail_right_enable);
			mycoupon_detail_right_status_btn.setImageResource(R.drawable.mycoupon_detail_right_disable);
			payType = "hyk";
		}
	}
	/**
	 * Starts as member card, so pay goes to the card flow if the user never taps a method.
	 */
	private String payType = "hyk";
	
	// 确认支付 跳转第三方控件 或者会员卡支付
	@OnClick(R.id.mycoupon_detail_bottom_zfbtn)
	public void pay(View v) {
		if (payType == null || "".equals(payType)) {
			ToastUtil.showToast(this, "请选择支付方式！", Toast.LENGTH_SHORT);
			return;
		}
		// Member card payment is handed off: the card list gets the order sid, cinema and schedule
		// ids, the total price, the phone and the seat count, and its result comes back through
		// onActivityResult under REQ_BUY_DETAIL.
		if (payType.equals("hyk")) {
			Intent intent = new Intent(this,MyMemberCardListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("sid", tn);
			bundle.putSerializable("cinemaExtId", cinemaExtId);
			bundle.putSerializable("scheduleExtId", scheduleExtId);
			bundle.putSerializable("price", yj);
			// The phone text is whatever onCreate or the order-detail handler last put into this
			// view.
			String sjhm = (String) this.mycoupon_detail_phone_detail_txt.getText();
			bundle.putSerializable("sjhm", sjhm);
			bundle.putSerializable("ps", ps);
			intent.putExtras(bundle);
			startActivityForResult(intent, Constants.REQ_BUY_DETAIL);
		}else if (payType.equals("ali")) {
			// 订单详情还没加载时没有付款过期时间
			if (outtime == null) {
				ToastUtil.showToast(this, "订单信息尚未加载！", Toast.LENGTH_SHORT);
				return;
			}
			// 剩余付款时间（分钟）
			long cs = System.currentTimeMillis();
			// Seconds elapsed since onCreate; the remaining window is outtime minus this, floored
			// at zero. Example: outtime "900" and 120 s elapsed give cssj 780 and time "13m";
			// after 900 s cssj stays 0 and time is "0m".
			long css = (cs - bgTime) / 1000;
			long css_int = Long.valueOf(outtime);
			long cssj = 0;
			if (css < css_int) {
				cssj = css_int - css;
			}
			// Integer division truncates, so 779 seconds left becomes "12m".
			String time = cssj / 60 + "m";
			String price = this.yj;
			// Subject and body are both the cinema name plus 电影票; the price is yj, the total
			// computed from unit price times seats.
			String orderInfo = AlipayUtil.getOrderInfo(ycmc + "电影票", // 影城名称 + "电影票"
					ycmc + "电影票", // 影城名称 +
									// "电影票"
					price, tn, time);

			// 对订单签名
			String sign = AlipayUtil.sign(orderInfo);
			// If UTF-8 encoding is unavailable the payment is abandoned with a toast rather than
			// sent with an unencoded signature.
			try {
				// 仅需对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ToastUtil.showToast(this, "订单签名异常！", Toast.LENGTH_SHORT);
				return;
			}

			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtil.getSignType();

			// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and
			// reports back through handler, which updates views on the main thread.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(MyCouponDetailActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					PayResult payResult = new PayResult(result);
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// Only on status 9000 is the server told of the third-party purchase for
						// this order; this happens on the worker thread before the result is
						// posted.
						ApiManager.buyTicketThird(MyCouponDetailActivity.this.tn, "2");
					}
					Message msg = new Message();
					// what 1 marks a payment result; order-detail messages come from obtainMessage
					// with what 0 and take the other branch of handler.
					msg.what = 1;
					msg.obj = resultStatus;
					handler.sendMessage(msg);
				}
			};
			new Thread(payRunnable).start();
		}else if (payType.equals("weixin")) {
			ToastUtil.showToast(this, "您好，微信支付方式即将开通，敬请期待！", Toast.LENGTH_SHORT);
		}
	}

	@Override
	// resultCode 3/2 跳转 -- 》 我的影票 界面<刷新>
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constants.REQ_BUY_DETAIL:
			// Only the card flow's RES_BUY_CARD result closes this page and passes RES_BUY_DETAIL
			// up; any other result leaves the user here to choose again.
			if (resultCode == Constants.RES_BUY_CARD) {
				setResult(Constants.RES_BUY_DETAIL);
				super.finish();
			}
			break;
		}
	}

	/**
	 * Set once in onCreate; pay measures the elapsed payment time from it.
	 */
	private long bgTime;// 进入页面的时间毫秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("支付确认");
		limage.setImageResource(R.drawable.left);
		this.bgTime = System.currentTimeMillis();

		// With an Order, the details come from the server and handler applies them later; without
		// one, everything is read from intent extras right away.
		Order order = (Order) getIntent().getSerializableExtra("order");
		if (order != null) {
			// 执行网络请求
			new Thread(new Runnable() {
				@Override
				public void run() {
					// No request is made for a null or empty sid, and a null response posts
					// nothing, so the views keep their layout text.
					if (order.getSid() != null && !"".equals(order.getSid())) {
						OrderDetail showMess = ApiManager.showOrderDetail(order.getSid());
						if (showMess != null) {
							Message ms = handler.obtainMessage();
							ms.obj = showMess;
							handler.sendMessage(ms);
						}
					}
				}
			}).start();

		} else {
			String showName = getIntent().getStringExtra("showName");
			tn = getIntent().getStringExtra("tn");
			orderDate = getIntent().getStringExtra("orderDate");
			outtime = getIntent().getStringExtra("outtime");
			String cellphone = getIntent().getStringExtra("cellphone");
			ps = getIntent().getStringExtra("ps");
			Cinemas cinema = (Cinemas) getIntent().getSerializableExtra("cinema");
			// 从优惠券列表或手动兑换进入时没有订单、影院和场次
			if (cinema == null) {
				return;
			}
			cinemaExtId = cinema.getExtId();
			CinameSchedule cs = (CinameSchedule) getIntent().getSerializableExtra("cs");
			scheduleExtId = cs.getExtId();

			this.mycoupon_detail_name_txt.setText(showName);
			this.mycoupon_detail_addr_detail_txt.setText(cinema.getAddress());
			this.ycmc = cinema.getCinemaName();
			this.mycoupon_detail_yy_detail_txt.setText(cinema.getCinemaName());
			this.mycoupon_detail_ps_detail_txt.setText(ps);

			String servicefee = cinema.getServicefee();
			if (servicefee == null || "".equals(servicefee)) {
				servicefee = "0";
			}
			// Example: ps "2" with an empty servicefee gives " (共 2 张，含服务费 0元/张)".
			this.mycoupon_detail_zje_detail_zs_txt.setText(" (共 " + ps + " 张，含服务费 " + servicefee + "元/张)");
			this.mycoupon_detail_phone_detail_txt.setText(cellphone);

			String money = cs.getPrice();
			// The total is unit price times seat count as a Double, so "35.5" and "2" display as
			// ¥71.0 and yj becomes "71.0"; if price or seats is missing, yj stays unset.
			if (money != null && !"".equals(money) && ps != null && !"".equals(ps)) {
				Double money_d = Double.valueOf(money);
				int psInt = Integer.parseInt(ps);
				Double sum = money_d * psInt;
				this.mycoupon_detail_yfje_detail_txt.setText("¥" + sum);
				this.mycoupon_detail_zje_detail_txt.setText("¥" + sum);
				this.yj = sum + "";
			}
		}
	}

	/**
	 * tn holds the order sid, ps the seat count as text and yj the payable total as text; pay and
	 * the success branch of handler read them.
	 */
	private String tn;
	private String ycmc;// 影城名称
	private String ps;
	private String yj;
	private String orderDate;// 订单创建时间
	private String outtime; // 付款过期时间（秒）
	/**
	 * Runs on the main thread: what 1 carries an Alipay status string, and any other what carries
	 * an OrderDetail from onCreate's request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String resultStatus = (String) msg.obj;
				boolean flag = false;

				// Both 9000 and 8000 set flag, so a payment still being confirmed is handled like
				// a success and leads to the ticket detail page; any other status only shows a
				// toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					flag = true;
					ToastUtil.showToast(MyCouponDetailActivity.this, "支付成功", Toast.LENGTH_SHORT);
				} else {
					// 判断resultStatus 为非 “9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						flag = true;
						ToastUtil.showToast(MyCouponDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						ToastUtil.showToast(MyCouponDetailActivity.this, "支付失败", Toast.LENGTH_SHORT);
					}
				}
				if (flag) {
					// 1，跳到我的影票详情界面
					Intent intent = new Intent(MyCouponDetailActivity.this, MyMovieTicketDetailActivity.class);
					// 2，并传递参数
					Bundle bundle = new Bundle();
					// The ticket page gets a new Order that holds only this order's sid, order
					// date and payment deadline.
					Order t = new Order();
					t.setSid(tn);
					t.setOrderDate(orderDate);
					t.setOuttime(outtime);
					bundle.putSerializable("t", t);
					intent.putExtras(bundle);
					startActivity(intent);
					// 3，并resultCode = 2;
					setResult(Constants.RES_BUY_DETAIL);
					MyCouponDetailActivity.this.finish();
				}
			} else {
				OrderDetail showMess = (OrderDetail) msg.obj;
				if (showMess != null) {
					// The detail replaces every field pay relies on, including tn, outtime and
					// both ids, while the text views change only for non-empty values so the
					// layout text survives blanks.
					tn = showMess.getSid();
					orderDate = showMess.getOrderDate();
					outtime = showMess.getOuttime();
					cinemaExtId = showMess.getCinemaExtId();
					scheduleExtId = showMess.getScheduleExtId();

					if (showMess.getShowName() != null && !"".equals(showMess.getShowName())) {
						mycoupon_detail_name_txt.setText(showMess.getShowName());
					}
					if (showMess.getAddress() != null && !"".equals(showMess.getAddress())) {
						mycoupon_detail_addr_detail_txt.setText(showMess.getAddress());
					}
					if (showMess.getCinemaName() != null && !"".equals(showMess.getCinemaName())) {
						ycmc = showMess.getCinemaName();
						mycoupon_detail_yy_detail_txt.setText(showMess.getCinemaName());
					}
					if (showMess.getSeats() != null && !"".equals(showMess.getSeats())) {

						String seatTitle = showMess.getSeattitle();
						if (seatTitle != null && !"".equals(seatTitle)) {
						}
						mycoupon_detail_ps_detail_txt.setText(showMess.getSeats());
						String servicefee = showMess.getServicefee();
						if (servicefee == null || "".equals(servicefee)) {
							servicefee = "0";
						}
						mycoupon_detail_zje_detail_zs_txt
								.setText(" (共 " + showMess.getSeats() + " 张，含服务费" + servicefee + "元/张)");
					}

					if (showMess.getMobile() != null && !"".equals(showMess.getMobile())) {
						mycoupon_detail_phone_detail_txt.setText(showMess.getMobile());
					}
					String money = showMess.getAmount();
					// ps is overwritten from seats even when empty; the total is then computed as
					// in onCreate, but from the detail's amount.
					ps = showMess.getSeats();
					if (money != null && !"".equals(money) && ps != null && !"".equals(ps)) {
						Double money_d = Double.valueOf(money);
						int num_i = Integer.parseInt(ps);
						Double sum = money_d * num_i;
						mycoupon_detail_yfje_detail_txt.setText("¥" + sum);
						mycoupon_detail_zje_detail_txt.setText("¥" + sum);
						yj = sum + "";
					}
				} else {
					ShowMsgUtil.showMsg(MyCouponDetailActivity.this);
				}
			}
		}
	};

	private String cinemaExtId;// 影城外部id
	private String scheduleExtId;// 放映计划外部id
}
