/*
 * Personal center tab that switches between a logged-out look and a profile view. It reads login
 * state from ApiManager.reqkey_value, compared against the fixed key that cancelLoginBtn assigns
 * on logout, and from the cached ApiManager.user. applyInfo shows the profile, either rendering
 * the cached user or fetching it on a background thread. handler then stores the fetched user and
 * calls applyInfo again, or restores the logged-out view. loadOnce is cleared while a fetch runs
 * and set back by handler, and setUserVisibleHint starts a fetch only while it is set.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.common.ImageConstant;
import com.lorvania.common.ImageLoader;
import com.lorvania.entity.UserInfo;
import com.lorvania.util.ToastUtil;

/**
 * 个人中心
 */
@SuppressLint("NewApi")
public class MyFragment extends Fragment implements View.OnClickListener {

	@ViewInject(R.id.common_title_center_txt)
	private TextView my_title;
	@ViewInject(R.id.common_title_left_img)
	private ImageView my_rimage;
	@ViewInject(R.id.common_title_left_img)
	private ImageView my_limage;
	@ViewInject(R.id.main_my_name)
	private TextView main_my_name;
	@ViewInject(R.id.main_my_remark)
	private TextView main_my_remark;
	@ViewInject(R.id.main_my_title_tx_img)
	private ImageView tx_img;

	@ViewInject(R.id.main_login_btn)
	private Button main_login_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view starts in the logged-out look, with avatar and name hidden and a welcome remark
		// shown, until a login is confirmed.
		View view = inflater.inflate(R.layout.main_my, container, false);
		ViewUtils.inject(this, view);
		my_title.setText("个人中心");

		tx_img.setVisibility(View.GONE);
		main_my_name.setVisibility(View.GONE);
		main_my_remark.setText("欢迎光临明月电影院，您还未登录！");
		return view;
	}

	private boolean loadOnce = true;// 进入界面 只触发一次网络请求

	/**
	 * Hides the login button and remark first, so the profile layout shows even while the user is
	 * still being fetched.
	 */
	private void applyInfo() {
		main_login_btn.setVisibility(View.GONE);
		main_my_remark.setVisibility(View.GONE);
		tx_img.setVisibility(View.VISIBLE);
		main_my_name.setVisibility(View.VISIBLE);
		tx_img.setBackgroundResource(R.drawable.default_tx);
		//1, 全局变量 存在对应用户信息
		if (ApiManager.user != null) {
			String userName = ApiManager.user.getUserName();
			String mb = ApiManager.user.getMobile();
			// A blank or missing nickname shows 未设置昵称 and a missing phone becomes empty; the name
			// and phone then appear on two lines, each indented by a space.
			if ("".equals(userName) || userName == null) {
				userName = "未设置昵称";
			}
			if ("".equals(mb) || mb == null) {
				mb = "";
			}
			main_my_name.setText(" " + userName + "\n " + mb);
			String imageUrl = ApiManager.user.getImgPath();

			if (imageUrl != null && !"".equals(imageUrl)) {
				try {
					// The avatar is loaded from the image path plus the IMG_220 suffix; any
					// exception leaves the default_tx background set above.
					ImageLoader loader = new ImageLoader(getActivity(), imageUrl + ImageConstant.IMG_220, tx_img);
					loader.execute();// 执行
				} catch (Exception e) {
				}
			}
		} else {//2, 内存 没缓存 查看 其他key 是否存在
			// Reached only when no user is cached; a fetch starts unless the key equals the logout
			// value. When handler later calls applyInfo with the fetched user, the first branch
			// runs, so the fetch does not repeat.
			if (!"2890b3d6229a4ea78f8567b6ed593bdb".equals(ApiManager.reqkey_value)) {
				// header 中存在登陆的 key
				// 2,网络请求
				loadOnce = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						UserInfo res = ApiManager.userInfo();
						// a failed request is sent too: the handler shows it and allows a new one
						Message ms = handler.obtainMessage();
						ms.obj = res;
						handler.sendMessage(ms);
					}
				}).start();
			}
			
		}
	}

	// 获取个人资料网络请求回调 (子线程 传过来的网络请求)
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reset before either branch, so a failed fetch also lets setUserVisibleHint try
			// again.
			MyFragment.this.loadOnce = true; // 子线程网络请求完成可以再次调用
			Object obj = msg.obj;
			if (obj != null) {// 请求成功
				// Cached globally, so later visits render it without a request.
				ApiManager.user = (UserInfo) obj;
				applyInfo();
			} else {// 标志错误 或者 结果错误
				tx_img.setVisibility(View.GONE);
				main_my_name.setVisibility(View.GONE);
				main_my_remark.setText("欢迎光临明月电影院，您还未登录！");
				// applyInfo may have hidden these before its request
				main_my_remark.setVisibility(View.VISIBLE);
				main_login_btn.setVisibility(View.VISIBLE);
				ShowMsgUtil.showMsg(getActivity());
			}
		}
	};

	@OnClick(R.id.main_my_wdyp_btn)
	public void myWdypBtnFn(View v) {
		Intent intent = new Intent(this.getActivity(), MyMovieTicketAllActivity.class);
		// Several child pages share reqCode_grxx, so returning from any of them refreshes the
		// profile in onActivityResult.
		startActivityForResult(intent, reqCode_grxx);
	}

	@OnClick(R.id.main_login_btn)
	public void loginBtnFn(View v) {
		Intent intent = new Intent(this.getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	@OnClick({ R.id.main_my_title_btn, R.id.main_my_name })
	public void updateBtnFn(View v) {
		// Profile editing opens only when the key differs from the logout value; otherwise a toast
		// shows and the user is sent to login.
		if (!ApiManager.reqkey_value.equals("2890b3d6229a4ea78f8567b6ed593bdb")) {
			Intent intent = new Intent(this.getActivity(), UpdateMyActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, reqCode_grxx);
		} else {
			ToastUtil.showToast(getActivity(), "您还未登录，请先登录！", Toast.LENGTH_SHORT);
			Intent intent = new Intent(this.getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	@OnClick(R.id.main_my_hyk_btn)
	public void myHykBtnFn(View v) {
		Intent intent = new Intent(this.getActivity(), MyMemberCardActivity.class);
		startActivityForResult(intent, reqCode_grxx);
	}
	@Override
	public void onClick(View v) {
	}
	@OnClick(R.id.main_my_nbmt_btn)
	public void noBodyMTBtn(View v) {
		Intent intent = new Intent(this.getActivity(), NoBodyMovieTicketActivity.class);
		startActivityForResult(intent, reqCode_grxx);
	}

	@OnClick(R.id.main_my_nbmt_btn_yj)
	public void suggestBtn(View v) {
		Intent intent = new Intent(this.getActivity(), SuggestActivity.class);
		startActivityForResult(intent, reqCode_grxx);
	}

	@OnClick(R.id.main_my_updatePwd_btn)
	public void updatePwdBtn(View v) {
		Intent intent = new Intent(this.getActivity(), UpdatePwdActivity.class);
		startActivityForResult(intent, reqCode_grxx);
	}
	
	// 手动 退出
	@OnClick(R.id.main_cancel_login_btn)
	public void cancelLoginBtn(View v) {
		// 1，直接清空全局变量
		ApiManager.user = null;
		// Every login check in this class compares against this same value, so setting it makes
		// the tab read as logged out.
		ApiManager.reqkey_value = "2890b3d6229a4ea78f8567b6ed593bdb";
		// 2，跳转到登录界面
		Intent intent = new Intent(this.getActivity(), LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("status", "2");// 手动退出
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().finish();
	}
	private static final int reqCode_grxx = 1;
	// 从子页面返回后 刷新 UserInfo
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// resultCode and data are ignored: any return from a child started with reqCode_grxx
		// redraws the profile if logged in.
		case reqCode_grxx:
			// 未登录时保持未登录的样子
			if (!"2890b3d6229a4ea78f8567b6ed593bdb".equals(ApiManager.reqkey_value)) {
				applyInfo();
			}
			break;
		}
	}
	// fragment 对用户可见时 更新界面数据
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// 1，内存中没有用户信息但存在登陆标志key：做网络请求
			if (ApiManager.user == null && !"2890b3d6229a4ea78f8567b6ed593bdb".equals(ApiManager.reqkey_value)) {
				if (loadOnce == true) {
					loadOnce = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							UserInfo res = ApiManager.userInfo();
							Message ms = handler.obtainMessage();
							ms.obj = res;
							handler.sendMessage(ms);
						}
					}).start();
				}
			} else if (!"2890b3d6229a4ea78f8567b6ed593bdb".equals(ApiManager.reqkey_value)) {
				// 2，如果存在：直接刷新页面 (views exist only once onCreateView has run)
				if (loadOnce == true && main_login_btn != null) {
					applyInfo();
				}
			}
		}
	}
}
