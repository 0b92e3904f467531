/*
 * Shows the seat map for one screening, lets the user pick up to four seats in one row with no
 * free seat left between them, and submits a ticket order with a phone number. onCreate reads the
 * screening, cinema, seat table and per-day schedule map from the launching Intent, then wires the
 * seat view, the row-label column and two popups. onTouch turns taps into seat toggles through
 * getClickPoint and enforces the row and gap rules. It also keeps the running total up to date,
 * then applies pinch zoom and pan from the two gesture detectors and clamps the offsets before
 * redrawing. Network calls run on plain threads and post their results to handler, which opens the
 * order detail screen, or to mHandler, which loads a newly chosen screening and replaces cs,
 * seatTable and the selection. seatTable, selectedSeats, cs and the scale and pan fields are
 * shared by all of these paths.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.CinameSchedule;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.api.entity.ScheduleMap;
import com.lorvania.api.entity.Seat;
import com.lorvania.api.entity.SeatTable;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.Constants;
import com.lorvania.custom.MoveGestureDetector;
import com.lorvania.custom.SeatTableView;
import com.lorvania.util.DateUtil;
import com.lorvania.util.ToastUtil;
import com.lorvania.util.ValidateUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 点击选座，进入选择座位界面
 */

@ContentView(R.layout.choose_seat)
public class ChooseSeatActivity extends BaseActivity implements OnTouchListener {

	
	/**
	 * Used by TimeListAdapter.getView to inflate schedule rows; it is set in onCreate before any
	 * row can be built.
	 */
	private LayoutInflater minflater;
	@ViewInject(R.id.common_title_left_img)
	private ImageView leftView;
	@ViewInject(R.id.common_title_center_txt)
	private TextView centerView;
	@ViewInject(R.id.common_title_right_btn)
	private Button rightView;
	@ViewInject(R.id.choose_seat_confirm_btn)
	private Button confirmBtn;
	@ViewInject(R.id.choose_seat_confirm_title_txt)
	private TextView bottomTxt;

	@ViewInject(R.id.choose_seat_movie_name_txt)
	private TextView movieName;
	@ViewInject(R.id.choose_seat_movie_mes_txt)
	private TextView movieMes;
	@ViewInject(R.id.choose_seat_screen_btn)
	private Button screenButton;
	// 看图提示
	@ViewInject(R.id.choose_seat_img_read_txt)
	private TextView imgReader;

	private AlphaAnimation alpha;
	/**
	 * Seats picked on the current map, in tap order. onTouch keeps them in one row and at most
	 * four long, mHandler starts a new list when the screening changes, and the order thread and
	 * handler read its size.
	 */
	public List<Seat> selectedSeats;
	LinearLayout indexView;
	/**
	 * Display width in pixels; bounds horizontal panning in onTouch and gives each schedule list
	 * column a quarter of it.
	 */
	private int screenWidth;
	/**
	 * Pixel size of 20dp, used as the unscaled seat pitch: onTouch multiplies it by the scale to
	 * get the map's width and height, and onChanged uses it to size each row label.
	 */
	private int defWidth;
	private String showName;
	private String movieExtId;

	/**
	 * The screening being shown. Its price feeds the totals and the order, its day picks the
	 * preselected date tab, and mHandler swaps it for a newly chosen screening.
	 */
	private CinameSchedule cs;
	private Cinemas cinema;


	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		showName = getIntent().getStringExtra("showName");
		movieExtId = getIntent().getStringExtra("movieExtId");
		cinema = (Cinemas) getIntent().getSerializableExtra("cinema");
		cs = (CinameSchedule) getIntent().getSerializableExtra("cs");
		st = (SeatTable) getIntent().getSerializableExtra("st");
		// The ScheduleMap extra is dereferenced at once, so it must be present in the Intent.
		ScheduleMap map = (ScheduleMap) getIntent().getSerializableExtra("scMap");
		scMap = map.getMap();
		
		minflater = getLayoutInflater();

		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		defWidth = resources.getDimensionPixelSize(R.dimen.padding_20dp);

		// Must run before the seat view is set up, since it fills seatTable, maxRow and maxColumn
		// from st.
		initSeatTable();

		selectedSeats = new ArrayList<Seat>();
		seatTableView = (SeatTableView) findViewById(R.id.choose_seat_tabview);
		indexView = (LinearLayout) findViewById(R.id.choose_seat_indexview);
		alpha = new AlphaAnimation(0.6f, 0.6f);
		alpha.setDuration(0);
		alpha.setFillAfter(true);

		// Red outline paint for the seat view; the second setStrokeWidth call wins, so the stroke
		// is 1 pixel wide.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.000f);

		seatTableView.setSeatTable(seatTable);
		seatTableView.setRowSize(maxRow);
		seatTableView.setColumnSize(maxColumn);
		seatTableView.setOnTouchListener(this);
		seatTableView.setLinePaint(paint);
		seatTableView.setDefWidth(defWidth);
		// Starts the view at the same 1.2 scale that onTouch later clamps against.
		seatTableView.mScaleFactor = mScaleFactor;

		// Builds the row-label column once; it needs indexView and seatTableView, so it comes
		// after both are found.
		onChanged();

		mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		mMoveDetector = new MoveGestureDetector(this, new MoveListener());

		leftView.setImageResource(R.drawable.left);
		centerView.setText(getResources().getString(R.string.cinema_detail_list_chooseseat_btn_str));
		rightView.setVisibility(View.VISIBLE);
		rightView.setText(getResources().getString(R.string.choose_seat_change_time_btn_str));
		rightView.setBackgroundColor(this.getResources().getColor(R.color.title_red));
		
		movieName.setText(showName);
		changeMovieMsg();

		// The commas at indices 0, 5 and 10 are each covered by an ImageSpan, so the available,
		// selected and sold seat icons appear before their labels. Editing the text moves these
		// indices.
		String str = ", 可选　, 已选　, 不可选";
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		builder.setSpan(new ImageSpan(this, R.drawable.seat_sale, ImageSpan.ALIGN_BASELINE),
				0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new ImageSpan(this, R.drawable.seat_selected,
				ImageSpan.ALIGN_BASELINE), 5, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new ImageSpan(this, R.drawable.seat_sold,
				ImageSpan.ALIGN_BASELINE), 10, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		imgReader.setText(builder);
		
		View popupView = this.getLayoutInflater().inflate(
				R.layout.choose_seat_confirm_popupwindow, null);
		ImageView imgBtn = (ImageView) popupView
				.findViewById(R.id.choose_seat_popupwindow_close_imgbtn);
		cellEdittext = (EditText) popupView
				.findViewById(R.id.choose_seat_popupwindow_cellphone_edittext);
		Button button = (Button) popupView.findViewById(R.id.choose_seat_confirm_submit_btn);
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty number, then mobile format, then a non-empty
				// selection. Only when all pass is the loading popup shown and the order sent.
				final String phone = cellEdittext.getText().toString();
				if(phone == null || "".equals(phone) ){
					ToastUtil.showToast(ChooseSeatActivity.this, "请输入您的手机号码！", 0);
				}else if (!ValidateUtil.isMobile(phone)) {
					ToastUtil.showToast(ChooseSeatActivity.this, "您输入的手机号码格式不对，请确认！", 0);
				} else{
					if(selectedSeats == null || selectedSeats.size() <= 0 )
						return;
					showLoadPopWindow(seatTableView);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Joins the seat ids with "|": ids A and B give "A|B".
							String selSeats = "" ;
							int ps = selectedSeats.size();
							for (int i = 0; i < ps; i++) {
								Seat s = selectedSeats.get(i);
								if(!"".equals(selSeats)){
									selSeats += "|";
								}
								selSeats += s.getExtId();
							}
							// The total is price times seat count as a Double, sent in its string
							// form: price "35" with 2 seats sends "70.0". A null or empty price
							// sends "0.0".
							String money = cs.getPrice();
							Double sum = 0.0;
							if( money!=null && !"".equals(money) && ps > 0 ){
								Double money_d = Double.valueOf(money);
								sum = money_d * ps;
							}
								
							JSONObject dataObj = ApiManager.applyTicket(cs.getExtId(), cinema.getExtId(), movieExtId, 
										selSeats, phone, sum+"", "");
							// handler applies the result on the main thread; a null result leads
							// to the error message there.
							Message ms = handler.obtainMessage();
							ms.obj = dataObj;
							handler.sendMessage(ms);
						}
					}).start();
				}
			}
		});
		imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelPopwindow();
			}
		});
		// Full-screen popup holding the phone field. It is focusable so the EditText can take
		// input, and the soft keyboard resizes it.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置允许在外点击消失
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		//选择场次的对话框
		
		View changePopupView = this.getLayoutInflater().inflate(
				R.layout.choose_seat_change_time, null);
		ImageView cBtn = (ImageView) changePopupView
				.findViewById(R.id.choose_change_close_imgbtn);
		cBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mChangePopupWindow.dismiss();
			}
		});
		radioGroup = (RadioGroup) changePopupView
				.findViewById(R.id.choose_change_radiogroup);
		listView = (ListView) changePopupView
				.findViewById(R.id.choose_change_time_listview);
		mChangePopupWindow = new PopupWindow(changePopupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mChangePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置允许在外点击消失
		mChangePopupWindow.setTouchable(true);
		mChangePopupWindow.setFocusable(true);
		mChangePopupWindow.setOutsideTouchable(true);
		// The list starts empty; updateRadioGroup fills it when the change-time popup opens.
		adapter = new TimeListAdapter();
		listView.setAdapter(adapter);
		
	}

	private SeatTable st;
	private Matrix mMatrix = new Matrix();
	/**
	 * Zoom factor shared with the seat view; ScaleListener keeps it within 0.1 to 6.0.
	 */
	private float mScaleFactor = 1.2f;
	/**
	 * Pan offsets in pixels. MoveListener adds to them, onTouch clamps them, and getClickPoint
	 * subtracts them to map a touch onto the grid.
	 */
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;
	private ScaleGestureDetector mScaleDetector;
	private MoveGestureDetector mMoveDetector;
	private Seat[][] seatTable;
	/**
	 * Defaults only; initSeatTable and mHandler replace them with the seat table's size.
	 */
	private int maxRow = 9;
	private int maxColumn = 14;
	/**
	 * How far the scaled map overflows the screen width and the view height; negative when it
	 * fits.
	 */
	private int minLeft;
	private int minTop;
	
	
	private ListView listView;
	private RadioGroup radioGroup;
	private PopupWindow mPopupWindow;
	private PopupWindow mChangePopupWindow;
	private EditText cellEdittext;
	private TimeListAdapter adapter;
	
	/**
	 * Schedules per day key; the sorted keys set the tab order in updateRadioGroup.
	 */
	private Map<String, List<CinameSchedule>> scMap;
	
	/**
	 * 处理下单结果
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, where this Handler was created. A non-null JSONObject opens the
		// order detail screen with its sid, orderDate and outtime fields plus this screen's order
		// data; a null result shows the error message. The screen is started for result so that
		// onActivityResult can close this one.
		@Override
		public void handleMessage(Message msg) {
			hideLoadPopWindow();
			Object obj = msg.obj;
			if (obj != null ) {
				JSONObject dataObj = (JSONObject)obj ;
				Intent intent = new Intent(ChooseSeatActivity.this,
						MyCouponDetailActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("tn", dataObj.getString("sid"));
				bundle.putSerializable("orderDate", dataObj.getString("orderDate"));
				bundle.putSerializable("outtime", dataObj.getString("outtime"));
				bundle.putSerializable("showName", showName);
				bundle.putSerializable("movieExtId", movieExtId);
				bundle.putSerializable("cinema", cinema);
				bundle.putSerializable("cs", cs);
				bundle.putSerializable("cellphone", cellEdittext.getText().toString());
				int ps = selectedSeats.size();
				bundle.putSerializable("ps", ps +"");
				
				intent.putExtras(bundle);
				startActivityForResult(intent, Constants.REQ_BUY_CHOOSE);
			} else {
				ShowMsgUtil.showMsg(ChooseSeatActivity.this);
			}
		}
	};

	
	SeatTableView seatTableView;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen only when the detail screen returns RES_BUY_DETAIL for this request;
		// other results leave it open.
		if (requestCode == Constants.REQ_BUY_CHOOSE && resultCode == Constants.RES_BUY_DETAIL) {
			super.finish();
		}
	}

	/**
	 * Cell under the finger at touch down and at lift; a seat toggles only when both are the same
	 * selectable cell.
	 */
	int[] oldClick = new int[2];
	int[] newClick = new int[2];
	/**
	 * When true, the toggle on lift is suppressed. It starts true so a lift with no prior down
	 * does nothing; a down clears it, and a cancel, an extra finger or a drag sets it.
	 */
	boolean eatClick = true;
	/**
	 * Handles every touch on the seat view: first the tap logic, then zoom and pan. Returning true
	 * keeps the gesture's later events coming here.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			oldClick = getClickPoint(event);
			eatClick = false;
			break;
		}
		case MotionEvent.ACTION_UP: {
			newClick = getClickPoint(event);
			int i = newClick[0];
			int j = newClick[1];
			// No toggle after a drag or multi-touch, or when the lift is not on a selectable seat.
			if (eatClick || i == -1 || j == -1) {
				break;
			}
			// The finger ended on a different cell than it started on, so this is not a tap.
			if (i != oldClick[0] || j != oldClick[1]) {
				break;
			}
			
			String price = cs.getPrice();
			// BigDecimal keeps the shown total exact: price "35.5" with 3 seats shows 106.5.
			BigDecimal mon = new BigDecimal(price);
			Seat seat = seatTable[i][j];
			int status = Integer.valueOf(seat.getStatus());
			boolean flag = true;
			// Column range of the current selection. These locals hide the maxColumn field, and
			// with an empty selection they stay at 100000 and 0.
			int minColumn = 100000;
			int maxColumn = 0;

			// A tap in a different row from the selection is refused at once, whether it would add
			// a seat or remove one.
			if (selectedSeats != null && selectedSeats.size() > 0) {
				for (Seat s : selectedSeats) {
					if (!s.getRow().equals(seat.getRow())) {
						ToastUtil.showToast(ChooseSeatActivity.this,"对不起，请选择相邻的座位！",0);
						flag = false;
						break;
					}
					int c = Integer.valueOf(s.getColumn());
					if (c > maxColumn) {
						maxColumn = c;
					}
					if (c < minColumn) {
						minColumn = c;
					}
				}
			}
			if(!flag){
				break;
			}
			// 未选中状态
			if (status == 1) {
				// Status 1 is a free seat; tapping one adds it unless four are already picked.
				if (selectedSeats != null && selectedSeats.size() >= 4) {
					ToastUtil.showToast(ChooseSeatActivity.this,"对不起，最多只能选择四个座位！",0);
					flag = false;
				}
				// After the rescan, checks the gap between the tapped column and the nearer end of
				// the run, reading column number cj at seatTable[i][cj - 1]. Example: with columns
				// 3 and 4 picked, a tap on 7 checks columns 5 and 6, and if either has status "0"
				// or "1" the tap is refused. Null cells and other statuses do not block.
				if (flag && selectedSeats != null && selectedSeats.size() > 0) {
					for (Seat s : selectedSeats) {
						if (!s.getRow().equals(seat.getRow())) {
							ToastUtil.showToast(ChooseSeatActivity.this,"对不起，请选择相邻的座位！",0);
							flag = false;
							break;
						}
						int c = Integer.valueOf(s.getColumn());
						if (c > maxColumn) {
							maxColumn = c;
						}
						if (c < minColumn) {
							minColumn = c;
						}
					}
					int currColumn = Integer.valueOf(seat.getColumn());
					if (currColumn > maxColumn) {
						for (int cj = maxColumn + 1; cj < currColumn; cj++) {
							Seat cjSeat = seatTable[i][cj - 1];
							if (cjSeat != null) {
								String ss = cjSeat.getStatus();
								if (ss.equals("0") || ss.equals("1")) {
									ToastUtil.showToast(ChooseSeatActivity.this,"对不起，请选择相邻的座位！",0);
									flag = false;
									break;
								}
							}
						}
					}
					if (currColumn < minColumn) {
						for (int cj = currColumn + 1; cj < minColumn; cj++) {
							Seat cjSeat = seatTable[i][cj - 1];
							if (cjSeat != null) {
								String ss = cjSeat.getStatus();
								if (ss.equals("0") || ss.equals("1")) {
									ToastUtil.showToast(ChooseSeatActivity.this,"对不起，请选择相邻的座位！",0);
									flag = false;
									break;
								}
							}
						}
					}

				}
				if (flag) {

					// Status "2" marks the seat as picked; the else branch removes only seats
					// found in selectedSeats.
					seat.setStatus("2");
					selectedSeats.add(seat);
					ToastUtil.showToast(ChooseSeatActivity.this, seat.getName(), 0);
					
					
					int size = selectedSeats.size();
					// The total uses the price times the number of seats, and is
					// recomputed after every change.
					BigDecimal money = mon.multiply(new BigDecimal(size));
					bottomTxt.setVisibility(View.VISIBLE);
					confirmBtn.setVisibility(View.VISIBLE);
					bottomTxt.setText("总额：¥" + money + "元 ( " + size + "张 ) ");
				}
			} else {

				// 若点击已选，就去除
				if (selectedSeats != null) {
					// Only an end of the run can be removed, so the rest stays contiguous: with 3,
					// 4 and 5 picked, 3 or 5 can go but 4 is refused. A single seat counts as both
					// ends. Tapped seats not in the selection are ignored.
					if (selectedSeats.contains(seat)) {
						int cc = Integer.valueOf(seat.getColumn());
						if (cc == minColumn || cc == maxColumn) {
							// Back to status 1 so the seat can be picked again.
							seat.setStatus("1");
							selectedSeats.remove(seat);
						} else {
							ToastUtil.showToast(ChooseSeatActivity.this,"对不起，请选择相邻的座位！",0);
							break;
						}

						int size = selectedSeats.size();
						BigDecimal money = mon.multiply(new BigDecimal(size));
						
						// With nothing picked, the total and the confirm button are hidden, so the
						// order popup cannot be opened for an empty selection.
						if ( size == 0) {
							// 不显示价格
							bottomTxt.setVisibility(View.GONE);
							confirmBtn.setVisibility(View.GONE);
						} else {
							confirmBtn.setVisibility(View.VISIBLE);
							bottomTxt.setVisibility(View.VISIBLE);
							bottomTxt.setText("总额：¥" + money + "元 ( " + size + "张 ) ");
						}
					}
				}
			}

			break;
		}
		// A cancel or a second finger turns the gesture into zoom or pan, so the next lift does
		// not toggle a seat.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP: {
			eatClick = true;
			break;
		}
		}
		// Both detectors see every event; their listeners change mScaleFactor and the pan offsets,
		// which are clamped next.
		mScaleDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);
		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		// Example with defWidth 40, scale 1.2 and 14 columns: the map is 672 wide, so on a
		// 1080-pixel screen minLeft is -408 and X stays within 0 to 48. When the map is wider than
		// the screen, X may go down to -minLeft, which brings the right edge into view.
		minLeft = (int) (defWidth * mScaleFactor * maxColumn) - screenWidth;
		mFocusX = minLeft > 0 ? Math.max(-minLeft,
				Math.min(mFocusX, defWidth * mScaleFactor)) : Math.max(0,
				Math.min(mFocusX, defWidth * mScaleFactor));
		// Y stays between -minTop and 0 when the map is taller than the view; otherwise it is
		// pinned to 0.
		minTop = (int) (defWidth * mScaleFactor * maxRow)
				- seatTableView.getMeasuredHeight();
		mFocusY = minTop > 0 ? Math.max(-minTop, Math.min(mFocusY, 0)) : 0;

		// Pushes the scale and offsets to the view, redraws, and rebuilds the row labels to match.
		seatTableView.mScaleFactor = mScaleFactor;
		seatTableView.mPosX = mFocusX;
		seatTableView.mPosY = mFocusY;
		seatTableView.invalidate();
		onChanged();

		return true;
	}

	/**
	 * Rebuilds the row labels beside the map on every touch. The top padding follows mFocusY so
	 * the labels move vertically with the map, and each label is defWidth times scale tall so it
	 * lines up with its row.
	 */
	public void onChanged() {
		indexView.removeAllViews();
		indexView.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_1dp),
				(int) mFocusY, 0, 0);
		int len = seatTableView.getRowSize();
		for (int i = 0; i < len; i++) {
			TextView textView = new TextView(this);
			for (int j = 0; j < seatTableView.getColumnSize(); j++) {
				// The label is the row name of the first non-null seat in that row; a row with no
				// seats gets an empty label but keeps its slot.
				if (seatTable[i][j] != null) {
					textView.setText(seatTable[i][j].getRow());
					break;
				}
			}
			textView.setTextSize(8f * mScaleFactor);
			textView.setTextColor(Color.LTGRAY);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(int) (defWidth * mScaleFactor)));
			textView.setPadding(getResources()
					.getDimensionPixelSize(R.dimen.padding_2dp), 0, getResources()
					.getDimensionPixelSize(R.dimen.padding_2dp), 0);
			indexView.addView(textView);
		}
	}

	/**
	 * Copies the size and the grid from st; seatTable is indexed [row][column] throughout this
	 * class.
	 */
	private void initSeatTable() {

		maxRow = st.getMaxRow();
		maxColumn = st.getMaxColumn();
		seatTable = st.getSeatTable();

	}

	/**
	 * Shared "no seat" result; callers only read it.
	 */
	int[] noSeat = { -1, -1 };

	/**
	 * Maps a touch to a grid cell by subtracting the pan offset and testing each cell against the
	 * view's seat width. The bounds are strict, so a point exactly on a cell edge matches nothing.
	 * Only non-null seats with status 1 or higher are returned. Example: with seat width 48, an X
	 * of 100 after the offset gives column 2, since 96 < 100 < 144.
	 */
	public int[] getClickPoint(MotionEvent event) {
		float currentXPosition = event.getX() - mFocusX;
		float currentYPosition = event.getY() - mFocusY;

		float area = seatTableView.getSeatWidth();
		for (int i = 0; i < seatTableView.getRowSize(); i++) {
			for (int j = 0; j < seatTableView.getColumnSize(); j++) {
				if (j * area < currentXPosition
						&& currentXPosition < ((j * area) + area)
						&& (i * area) < currentYPosition
						&& currentYPosition < ((i * area) + area)) {
					if (null != seatTable[i][j] ) {
						if(Integer.valueOf(seatTable[i][j].getStatus()) >= 1){
							return new int[] { i, j };
						}
					}
				}
			}
		}
		return noSeat;
	}


	/**
	 * 更新场次
	 */
	public void updateRadioGroup(){
		// Rebuilds the date tabs each time the change-time popup opens, so they match scMap.
		radioGroup.removeAllViews();
        Set<String> keys=scMap.keySet();
        Object[] keystr=keys.toArray();
        // The keys are sorted as strings, so the tab order follows the key text.
        Arrays.sort(keystr);
        RadioButton curRadio = null;
        for(int i=0;i<keystr.length;i++){
        	RadioButton radio = new RadioButton(this);
        	radio.setButtonDrawable(new ColorDrawable());
        	String datestr = keystr[i].toString();
        	// Drops everything up to the first "-", so a year-month-day key becomes month-day.
        	// That text is compared with today, tomorrow and the day after in MM-dd form to add
        	// 今天, 明天 or 后天.
        	datestr = datestr.substring(datestr.indexOf("-")+1);
        	
        	String nowDate = DateUtil.getNowDateStr("MM-dd");
        	if( datestr.equals(nowDate)){
        		datestr = "今天" + "(" + datestr + ")";
        	}
        	String tommDate = DateUtil.getNextDateStr("MM-dd", 1);
        	if( datestr.equals(tommDate)){
        		datestr = "明天" + "(" + datestr + ")";
        	}
        	String htDate = DateUtil.getNextDateStr("MM-dd", 2);
        	if( datestr.equals(htDate)){
        		datestr = "后天" + "(" + datestr + ")";
        	}
        	
        	radio.setText(datestr);
        	radio.setPadding(10, 10, 10, 5);
        	radio.setLayoutParams(new LayoutParams(
    				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        	radio.setBackgroundColor(getResources().getColor(
    				R.color.transparent));
        	// The tag keeps the full key for the click handler, since the shown text may carry a
        	// prefix.
        	radio.setTag(keystr[i]);
        	if( cs.getDay().equals(keystr[i]) ){
        		curRadio = radio;
        	}
        	
        	// Text color comes from a selector parsed for each button; if parsing fails, the
        	// button keeps its default color and size.
        	XmlResourceParser xrp = getResources().getXml(
    				R.color.title_tab_color_selector);
        	try {
        		ColorStateList cl = ColorStateList.createFromXml(
        				getResources(), xrp);
        		radio.setTextColor(cl);
        		radio.setTextSize(13.0f);
        	} catch (XmlPullParserException e) {
        	} catch (IOException e) {
        	}
        	xrp.close();
            radio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String date = (String)v.getTag();
					//更新界面
					adapter.removeAll();
					// Replaces the list with that day's schedules; a missing or empty day leaves
					// the list empty.
					if( scMap !=  null && !scMap.isEmpty()){
						List<CinameSchedule> list = scMap.get(date);
						if( list != null && list.size() > 0 ){
							for (CinameSchedule cs : list) {
								adapter.addLast(cs);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
        	radioGroup.addView(radio);
        	//添加线条
        	if(i < keystr.length-1){
        		ImageView imageView = new ImageView(this);
        		imageView.setLayoutParams(new LayoutParams(
        				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        		imageView.setImageResource(R.drawable.line);
        		radioGroup.addView(imageView);
        	}
        }
        // Relies on cs.getDay() matching one key; performClick checks that tab and fills the list
        // with its schedules.
        curRadio.performClick();
	}

	/**
	 * 更新电影信息
	 */
	public void changeMovieMsg(){
		// Called again by mHandler after the screening changes, so the header follows cs.
		movieMes.setText(cinema.getCinemaName() + "\n"
				+ cs.getDay() + " " + cs.getStartTime() + "　"
				+ cs.getShowVersion() + "　" + "¥" + cs.getPrice() + "/张");
		//影厅信息
		screenButton.setText(cs.getHallName() + " 银幕正中");
	}
	@OnClick(R.id.choose_seat_confirm_btn)
	public void confirmPopwindow(View v) {
		// The confirm button is visible only while seats are picked, so this popup opens with a
		// non-empty selection.
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	//弹出更改对话框
	@OnClick(R.id.common_title_right_btn)
	public void changTime(View v) {
		mChangePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		updateRadioGroup();
	}

	public void cancelPopwindow() {
		mPopupWindow.dismiss();
	}

	@OnClick(R.id.common_title_left_img)
	public void backFn(View view) {
		this.finish();
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplies the zoom by each pinch step and clamps the result: 1.2 with a step of 1.5
			// gives 1.8, and 5.0 with 1.5 is capped at 6.0.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 6.0f));
			return true;
		}
	}

	private class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();
			// A move of more than one pixel in any direction marks the gesture as a drag. Once set,
			// it holds until the next touch down, so the finger lift does not toggle a seat.
			eatClick |= Math.abs(d.x) > 1.0f || Math.abs(d.y) > 1.0f;
			// The offsets are added unclamped here; onTouch clamps them after both detectors have
			// run.
			mFocusX += d.x;
			mFocusY += d.y;
			return true;
		}
	}
	
	
	/**
	 * Backs the schedule list in the change-time popup. removeAll swaps in a new list, so callers
	 * must call notifyDataSetChanged afterwards, as the date tab handler does.
	 */
	class TimeListAdapter extends BaseAdapter {

		private List<CinameSchedule> list = new ArrayList<CinameSchedule>();

		@Override
		public int getCount() {
			return list.size();
		}

		public void removeAll(){
			list = new ArrayList<CinameSchedule>();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addLast(CinameSchedule cs) {
			list.add(cs);
		}

		public void addFirst(CinameSchedule cs) {
			list.add(0, cs);
		}
		
		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CinameSchedule mcs = (CinameSchedule) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.cinema_detail_list_item, null);
				
				holder = new ViewHolder();
				holder.cinema_clock = (TextView) convertView
						.findViewById(R.id.cinema_time_list_clock_txt);
				holder.cinema_type = (TextView) convertView
						.findViewById(R.id.cinema_time_list_type_txt);
				holder.cinema_new_price = (TextView) convertView
						.findViewById(R.id.cinema_time_list_new_price_txt);
				holder.choose_btn = (Button) convertView
						.findViewById(R.id.cinema_time_list_chooseset_btn);
				holder.cinema_end = (TextView) convertView
						.findViewById(R.id.cinema_time_list_end_txt);
				holder.room_num = (TextView) convertView
						.findViewById(R.id.cinema_time_list_roomnum_txt);
				holder.old_price = (TextView) convertView
						.findViewById(R.id.cinema_time_list_old_price_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 选择此场次
			if (!cs.getExtId().equals(mcs.getExtId())) {
				holder.choose_btn.setBackground(null);
				holder.choose_btn.setBackgroundColor(getResources().getColor(R.color.grey));
				holder.choose_btn.setText("更改场次");
			} else {
				holder.choose_btn.setBackground(null);
				holder.choose_btn.setBackgroundColor(getResources().getColor(
						R.color.default_red));
				holder.choose_btn.setText("当前场次");
			}

			holder.cinema_clock.setText(mcs.getStartTime());
			// Time, version and price each take a quarter of the screen width.
			holder.cinema_clock.setWidth(screenWidth / 4);
			holder.cinema_type.setText(mcs.getShowVersion());
			holder.cinema_type.setWidth(screenWidth / 4);
			holder.cinema_new_price.setText("¥" + mcs.getPrice());
			holder.cinema_new_price.setWidth(screenWidth / 4);
			holder.room_num.setText(mcs.getHallName());
			holder.cinema_end.setText(mcs.getEndTime() + "散场");
			holder.old_price.setText("¥" + mcs.getCinemaPrice());
			holder.old_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.choose_btn.setTag(mcs);

			holder.choose_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button btn = (Button)v ;
					String title = btn.getText().toString();
					// Rows labeled 当前场次 do nothing, so choosing the current screening sends no
					// request.
					if(!"当前场次".equals(title)){
						//更改当前场次
						showLoadPopWindow(seatTableView);
						// The schedule and the selection are replaced only when its seat map
						// arrives (mHandler), so a failed load keeps the current ones.
						final CinameSchedule newCs = (CinameSchedule) v.getTag();
						new Thread(new Runnable(){
							@Override
							public void run() {
								// Fetches the seat map off the main thread and posts it to
								// mHandler along with the chosen schedule.
								Object[] res = ApiManager.seatList(newCs.getExtId(), cinema.getExtId());
								Message msg = mHandler.obtainMessage();
								msg.obj = res;
								msg.getData().putSerializable("cs", newCs);
								mHandler.sendMessage(msg);
							}
						}).start();
						
					}
					
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView cinema_clock;
			TextView cinema_type;
			TextView cinema_new_price;
			TextView cinema_end;
			TextView room_num;
			TextView old_price;
			Button choose_btn;
		}
	}
	
	/**
	 * 更新影院信息以及座位图
	 */
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideLoadPopWindow();
			Object[] obj = (Object[])msg.obj;
			if( obj != null && obj.length > 0 ){
				// The result must be an Object[] of row count, column count and Seat[][] in that
				// order. A null or empty array shows the error message and leaves the current map,
				// schedule and selection unchanged.
				cs = (CinameSchedule) msg.getData().getSerializable("cs");
				// The old selection belongs to the old seat table, so a fresh list is started and
				// the total and confirm button are hidden below.
				selectedSeats = new ArrayList<Seat>();
				maxRow = (Integer) obj[0];
				maxColumn = (Integer) obj[1];
				seatTable = (Seat[][]) obj[2];
				
				seatTableView.setRowSize(maxRow);
				seatTableView.setColumnSize(maxColumn);
				seatTableView.setSeatTable(seatTable);
				seatTableView.setOnTouchListener(ChooseSeatActivity.this);
				seatTableView.invalidate();
				onChanged();
				changeMovieMsg();
				bottomTxt.setVisibility(View.GONE);
				confirmBtn.setVisibility(View.GONE);
				// The popup closes only on success; on failure it stays open while the error
				// message shows.
				mChangePopupWindow.dismiss();
			}else{
				ShowMsgUtil.showMsg(ChooseSeatActivity.this);
			}
		}
		
		
	};
	
}
