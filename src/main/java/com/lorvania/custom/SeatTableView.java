/*
 * Draws a seat map: each non-null entry of a row-by-column Seat array becomes a square image. The
 * whole grid is shifted by mPosX/mPosY and scaled through mScaleFactor, with an optional vertical
 * line through the grid's horizontal centre. The owner must call setDefWidth, setRowSize,
 * setColumnSize and setSeatTable before anything is drawn. None of the setters redraws, so the
 * owner invalidates afterwards.
 */
package com.lorvania.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lorvania.R;
import com.lorvania.api.entity.Seat;

/**
 * 选座图: 每个座位是边长 getSeatWidth() 的方格, 整体平移 mPosX/mPosY。
 */
public class SeatTableView extends View {
	/** 由 ChooseSeatActivity 设置后 invalidate() */
	public float mScaleFactor = 1.0f;
	/**
	 * Pixel offset of the grid's top-left corner inside the view.
	 */
	public float mPosX = 0f;
	public float mPosY = 0f;

	/**
	 * Indexed [row][column]; rowSize and columnSize must not exceed its dimensions, because onDraw
	 * loops by them rather than by the array lengths.
	 */
	private Seat[][] seatTable;
	private int rowSize;
	private int columnSize;
	private int defWidth;
	private Paint linePaint;
	private Drawable saleImg, selectedImg, soldImg;

	public SeatTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		saleImg = context.getDrawable(R.drawable.seat_sale);
		selectedImg = context.getDrawable(R.drawable.seat_selected);
		soldImg = context.getDrawable(R.drawable.seat_sold);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (seatTable == null) {
			return;
		}
		float w = getSeatWidth();
		// Example: w = 40 gives gap 4, so the seat in column 2 with mPosX 10 gets left 90 and is
		// drawn from 94 to 126.
		int gap = (int) (w / 10);// 座位之间留一点空
		for (int i = 0; i < rowSize; i++) {
			for (int j = 0; j < columnSize; j++) {
				Seat seat = seatTable[i][j];
				if (seat == null) {
					continue;
				}
				// Status "2" uses the selected image, "1" the for-sale image, and anything else,
				// null included, the sold image; the three drawables are shared, so each gets new
				// bounds right before it is drawn.
				Drawable img = "2".equals(seat.getStatus()) ? selectedImg
						: "1".equals(seat.getStatus()) ? saleImg : soldImg;
				int left = (int) (mPosX + j * w);
				int top = (int) (mPosY + i * w);
				img.setBounds(left + gap, top + gap, (int) (left + w) - gap,
						(int) (top + w) - gap);
				img.draw(canvas);
			}
		}
		// 中线: 对着银幕中央
		if (linePaint != null) {
			// With 9 columns of 40 px, x is mPosX + 180.
			float x = mPosX + columnSize * w / 2;
			canvas.drawLine(x, mPosY, x, mPosY + rowSize * w, linePaint);
		}
	}

	/** 一个座位格的边长 */
	public float getSeatWidth() {
		return defWidth * mScaleFactor;
	}

	public void setSeatTable(Seat[][] seatTable) {
		this.seatTable = seatTable;
	}

	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public void setLinePaint(Paint linePaint) {
		this.linePaint = linePaint;
	}

	public void setDefWidth(int defWidth) {
		this.defWidth = defWidth;
	}
}
