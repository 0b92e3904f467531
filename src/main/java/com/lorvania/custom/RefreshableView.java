/*
 * Pull-to-refresh container around a ListView. setListView must be called before any touch,
 * because the touch handling, the top check and the finish handler all use the list. A drag that
 * starts with the list at its top moves the header down by half the finger travel. On release the
 * refresh starts only if the header went past its own height. onRefresh runs on a new thread and
 * must end with finishRefreshing. Until then refreshing stays true and every touch passes straight
 * to the list.
 */
package com.lorvania.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvania.R;

/**
 * 下拉刷新: 列表在顶部时往下拉, 露出 refresh_view 头部; 拉过头部的高度后松手,
 * 在子线程里调用 onRefresh(), 由它最后调用 finishRefreshing()。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		public void onRefresh();
	}

	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private ListView listView;
	private PullToRefreshListener mListener;
	/**
	 * Set only when a press or move happens with the list at its top.
	 */
	private float yDown = -1;// 按下的位置, -1 表示还没开始拉
	private boolean pulling;// 头部已露出
	private boolean refreshing;

	/** 刷新结束: 收起头部, 通知列表数据已变 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshing = false;
			hideHeader();
			if (listView.getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	};

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_view,
				this, false);
		arrow = (ImageView) header.findViewById(R.id.refresh_arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.refresh_progress_bar);
		description = (TextView) header.findViewById(R.id.refresh_description);
		header.setVisibility(View.GONE);
		// Index 0 puts the header above the list. It starts hidden and is sized through its top
		// margin.
		addView(header, 0);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		listView.setOnTouchListener(this);
	}

	/** id 只为与调用处一致, 这里不用 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/** 在 onRefresh() 的子线程里调用 */
	public void finishRefreshing() {
		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pressing away from the top leaves yDown at -1, so scrolling does not pull.
			yDown = atTop() ? event.getRawY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (yDown < 0) {
				// A scroll that reaches the top partway through a drag starts the pull from that
				// point.
				yDown = atTop() ? event.getRawY() : -1;
				return false;
			}
			// Half the travel: a 300px drag moves the header 150px.
			int distance = (int) (event.getRawY() - yDown) / 2;
			if (distance <= 0) {
				hideHeader();
				return false;
			}
			if (!pulling) {
				// 列表不再处理这次触摸(不会当作点击)
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
				pulling = true;
			}
			showHeader(distance);
			return true;
		// Up, cancel and any other action, such as a second finger going down, end the drag.
		default:
			yDown = -1;
			if (!pulling) {
				return false;
			}
			// A positive margin means distance exceeded the header height, which matches the
			// release prompt shown.
			if (((LayoutParams) header.getLayoutParams()).topMargin > 0) {
				startRefresh();
			} else {
				hideHeader();
			}
			return true;
		}
	}

	/** 列表是否在顶部 */
	private boolean atTop() {
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0)
						.getTop() >= 0);
	}

	private int headerHeight() {
		// A hidden header has no measured size, so it is measured unbounded when no fixed height
		// is set.
		if (header.getLayoutParams().height > 0) {// 布局里写定的高度
			return header.getLayoutParams().height;
		}
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return header.getMeasuredHeight();
	}

	/** 头部随手指下移, 拉过头部高度后提示松开 */
	private void showHeader(int distance) {
		int height = headerHeight();
		boolean release = distance > height;
		((LayoutParams) header.getLayoutParams()).topMargin = distance - height;
		header.setVisibility(View.VISIBLE);
		arrow.setRotation(release ? 180 : 0);
		description.setText(release ? R.string.release_to_refresh_str
				: R.string.pull_refresh_str);
		header.requestLayout();
	}

	private void startRefresh() {
		refreshing = true;
		((LayoutParams) header.getLayoutParams()).topMargin = 0;
		arrow.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		header.requestLayout();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRefresh();
				} else {
					// With no listener the refresh finishes at once, so the view never stays stuck
					// in refreshing.
					finishRefreshing();
				}
			}
		}).start();
	}

	private void hideHeader() {
		// Resets the flags and header widgets. The top margin is left as it was, since the next
		// showHeader overwrites it.
		pulling = false;
		header.setVisibility(View.GONE);
		arrow.setRotation(0);
		arrow.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		description.setText(R.string.pull_refresh_str);
	}
}
