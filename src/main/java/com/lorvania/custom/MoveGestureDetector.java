/*
 * Tracks the average position of all touch points and, on each move, hands the listener how far
 * that centre moved since the previous event. The caller feeds every touch event in. Any change in
 * the number of fingers resets the start point.
 */
package com.lorvania.custom;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 拖动手势: 每次移动时告诉监听者触点中心移动了多少。
 */
public class MoveGestureDetector {

	public interface OnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector);
	}

	public static class SimpleOnMoveGestureListener implements
			OnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private OnMoveGestureListener mListener;
	private PointF mLastFocus;// 上一次的触点中心, null 表示还没有起点
	private PointF mFocusDelta = new PointF();

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastFocus = focusOf(event);
			break;
		case MotionEvent.ACTION_MOVE:
			PointF focus = focusOf(event);
			if (mLastFocus != null) {
				// Two fingers at (100,200) and (300,400) give a centre of (200,300). Moving both
				// 10px right gives (210,300) and a delta of (10,0).
				mFocusDelta.set(focus.x - mLastFocus.x, focus.y - mLastFocus.y);
				mListener.onMove(this);
			}
			mLastFocus = focus;
			break;
		default:
			// 手指增减或抬起: 中心会跳动, 下一次移动重新取起点
			mLastFocus = null;
			break;
		}
		// Always true, so the view keeps receiving the whole gesture.
		return true;
	}

	/** 所有触点的平均位置 */
	private PointF focusOf(MotionEvent event) {
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		return new PointF(x / count, y / count);
	}

	/** 上一次移动以来触点中心的位移 */
	public PointF getFocusDelta() {
		// The same object is overwritten on each move, so callers copy it if they keep it.
		return mFocusDelta;
	}
}
