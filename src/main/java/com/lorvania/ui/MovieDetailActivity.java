/*
 * Shows the details of the movie passed in the intent. While a progress dialog is showing,
 * MovieDetail is fetched with ApiManager.showMess on a background thread. Handler then fills in
 * the title, score and rating bar, credits, description, poster and a horizontal strip of stage
 * photos. Tapping a photo opens ShowPictureActivity with every photo URL and the tapped index. The
 * buy button opens CinemaListActivity with the same movie. The description toggles between four
 * lines and expanded, tracked by the boolean field flag.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.Movie;
import com.lorvania.api.entity.MovieDetail;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.ImageConstant;
import com.lorvania.common.ImageLoader;
import com.lorvania.custom.MyProgressDialog;
import com.lorvania.custom.ShowPictureActivity;
import com.lorvania.util.DisplayUtil;

import java.lang.reflect.Field;

@ContentView(R.layout.movie_detail)
public class MovieDetailActivity extends BaseActivity {

	@ViewInject(R.id.movie_detail_background_img)
	private ImageView backgroundImageview;
	@ViewInject(R.id.movie_detail_gallery)
	private LinearLayout gallary;
	@ViewInject(R.id.common_title_center_txt)
	private TextView centerView;
	@ViewInject(R.id.common_title_left_img)
	private ImageView leftView;
	@ViewInject(R.id.movie_detail_movie_img)
	private ImageView movieView;
	@ViewInject(R.id.movie_detail_mes_txt)
	private TextView mes;

	@ViewInject(R.id.movie_detail_direct_txt)
	private TextView direct;
	@ViewInject(R.id.movie_detail_leadrole_txt)
	private TextView leadrole;
	@ViewInject(R.id.movie_detail_story_txt)
	private TextView story;

	// 影片评分
	@ViewInject(R.id.movie_detail_score_one_txt)
	private TextView score_one;
	@ViewInject(R.id.movie_detail_score_two_txt)
	private TextView score_two;
	@ViewInject(R.id.movie_detail_ratingbar)
	private RatingBar ratingBar;

	/**
	 * Filled by splitting stagePhoto on "@" and read later by the photo click listeners and by
	 * ImageAdapter.
	 */
	private String[] imagesUrls = null;

	@ViewInject(R.id.movie_detail_buy_imgbtn)
	private Button ljgp;

	// 立即购票按钮 根据这个状态来判断在电影详情页在前台是否显示购票按钮
	private String status = "";

	// 电影信息
	private Movie movie = null;
	@ViewInject(R.id.movie_detail_dorp_img)
	private ImageView dropImg;

	// 简介描述折叠
	private boolean flag = true;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		leftView.setImageResource(R.drawable.left);
		// Both values come from serializable extras; status may be absent and is then left null.
		movie = (Movie) getIntent().getSerializableExtra("movie");
		status = (String) getIntent().getSerializableExtra("status");
		// Without a movie extra no request is made, so the dialog is never shown and the views
		// keep their layout defaults.
		if (null != movie) {

			// The dialog is dismissed at the end of handleMessage on both the success and failure
			// branches.
			MyProgressDialog.show(this, "", true, true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 查询电影详情信息接口
					MovieDetail showMess = ApiManager.showMess(movie
							.getExtId());

					// A null MovieDetail is posted as is and routed to ShowMsgUtil in the handler.
					Message ms = handler.obtainMessage();
					ms.obj = showMess;
					handler.sendMessage(ms);
				}
			}).start();
		}

	}

	// 回调刷新UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MovieDetail showMess = (MovieDetail) msg.obj;
			if (null != showMess) {
				// 根据状态来控制 购票按钮的显示与隐藏
				if (null != status && !"".equals(status)) {
					// Only the exact value "0" hides the buy button; null, empty or any other
					// status leaves it visible.
					if (status.equals("0")) {
						// 0表示但前电影不能售票
						ljgp.setVisibility(View.GONE);
					}
				}

				centerView.setText(showMess.getShowName());

				// 评分
				String remark = showMess.getRemark();
				String scoreOne = "", scoreTwo = "";

				if (remark != null && !"".equals(remark)) {
					// Splitting on a literal dot: remark "8.5" gives scoreOne "8" and scoreTwo
					// ".5分"; remark "9" gives "9" and "分".
					String[] score = remark.split("\\.");
					scoreOne = score[0];
					if (score.length > 1) {
						scoreTwo = "." + score[1] + "分";
					} else {
						scoreTwo = "分";
					}
				}
				score_one.setText(scoreOne);
				score_two.setText(scoreTwo);
				if (!"".equals(remark) && null != remark) {
					// 此处显示的是10分制，5分实际需要平均分除以2
					float s = Float.parseFloat(remark);
					// remark must parse as a float here; "8.5" becomes 4.25 on the five-star bar,
					// which then uses half-star steps.
					ratingBar.setRating(s / 2);
					ratingBar.setStepSize((float) 0.5);
				}

				direct.setText("导演：" + showMess.getDirector());
				leadrole.setText(showMess.getLeadingRole());
				mes.setText("类型：" + showMess.getType() + "\n地区：" + showMess.getArea() + "\n时长："
						+ showMess.getDuration() + "分钟" + "\n上映："
						+ showMess.getOpenDay());
				story.setText(showMess.getDescription());

				// 初始化折叠的TextView
				story.setMaxLines(4);
				// The story is reset to its collapsed state each time details arrive, with flag
				// true meaning collapsed.
				dropImg.setImageResource(R.drawable.array_down_red);
				flag = true;

				// 加载背景图
				backgroundImageview.setImageResource(R.drawable.main_my_middle);

				// The poster URL gets the ImageConstant.IMG_220 suffix before ImageLoader fetches
				// it into movieView.
				String postImgUrl = showMess.getPoster();
				if (null != postImgUrl && !"".equals(postImgUrl)) {
					ImageLoader loader = new ImageLoader(MovieDetailActivity.this,
							postImgUrl + ImageConstant.IMG_220, movieView);
					loader.execute();
				}

				String stagePhoto = showMess.getStagePhoto();
				if (null != stagePhoto && !"".equals(stagePhoto)) {
					// Each "@"-separated entry becomes one new ImageView appended to gallary, in
					// the same order as imagesUrls.
					imagesUrls = stagePhoto.split("@");
					int len = imagesUrls.length;
					for (int i = 0; i < len; i++) {
						final ImageView imageView = new ImageView(gallary
								.getContext());
						// Each thumbnail is 120 by 100 dp, converted to pixels for the current
						// screen density.
						imageView
								.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil
										.dip2px(MovieDetailActivity.this, 120),
										DisplayUtil.dip2px(
												MovieDetailActivity.this, 100)));

						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

						ImageLoader loader = new ImageLoader(
								MovieDetailActivity.this, imagesUrls[i]
										+ ImageConstant.IMG_220, imageView);
						loader.execute();

						// The tag keeps the index so the shared click handler can report which
						// photo was tapped.
						imageView.setTag(i);
						// Reflection sets the private mCropToPadding field so the centre-cropped
						// image stays inside the padding; any exception is swallowed and the image
						// still shows.
						try {
							final Field f = ImageView.class
									.getDeclaredField("mCropToPadding");
							f.setAccessible(true);
							f.set(imageView, true);
						} catch (Exception e) {
						}
						// Padding is given in raw pixels, not dp.
						imageView.setPadding(5, 5, 5, 5);
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										MovieDetailActivity.this,
										ShowPictureActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("imagesUrls",
										imagesUrls);
								// The index is sent as a String built by concatenation, e.g. tag 2
								// becomes "2".
								bundle.putSerializable("position", v.getTag()
										+ "");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
						gallary.addView(imageView);
					}

				}
			} else {
				ShowMsgUtil.showMsg(MovieDetailActivity.this);
			}

			MyProgressDialog.dismiss();
		}
	};

	@OnClick(R.id.common_title_left_img)
	public void backFn(View view) {
		finish();
	}

	@OnClick(R.id.movie_detail_buy_imgbtn)
	public void buyTicket(View view) {
		Intent intent = new Intent(MovieDetailActivity.this,
				CinemaListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("movie", movie);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the collapse flag field and holds only the key-handling result.
		boolean flag;
		// 判断是否是点击了后退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through backFn, which finishes the activity, and the method returns false
			// instead of delegating to the superclass.
			backFn(null);
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 展开 或 收起 电影情节
	 */
	@OnClick({ R.id.movie_detail_story_txt, R.id.movie_detail_dorp_img })
	public void textClick(View v) {
		showStoryInfo();
	}

	/**
	 * 展开 收起 电影简介信息
	 */
	private void showStoryInfo() {
		// 如果电影简介 只有4行或4行以下的 不执行下面的操作
		int line = story.getLineCount();
		// Only text laid out in more than four lines toggles; for example a six-line story expands
		// to up to 100 lines and the arrow flips to point up.
		if (line > 4 && flag) {
			story.setMaxLines(100);
			dropImg.setImageResource(R.drawable.array_up_red);
			flag = false;
		} else if (line > 4 && !flag) {
			story.setMaxLines(4);
			dropImg.setImageResource(R.drawable.array_down_red);
			flag = true;
		}
	}

	/**
	 * Builds an ImageView per entry of imagesUrls, parsing each entry as a drawable resource id;
	 * getCount needs imagesUrls to be non-null.
	 */
	class ImageAdapter extends BaseAdapter {

		public ImageAdapter() {
		}

		public int getCount() {
			return imagesUrls.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iView;
			if (convertView == null) {
				iView = new ImageView(MovieDetailActivity.this);
				// The size is 230 by 300 raw pixels and uses AbsListView parameters, as required
				// for adapter-backed list views.
				iView.setLayoutParams(new AbsListView.LayoutParams(230, 300));
				iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				iView = (ImageView) convertView;
			}

			iView.setImageResource(Integer.valueOf(imagesUrls[position]));

			return iView;
		}
	}

}
