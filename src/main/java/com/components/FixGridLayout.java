/*
 * Places visible children in fixed-size cells, filling each row left to right before starting the
 * next. onMeasure measures each visible child at exactly the cell size, works out the column count
 * from the usable width, and stores it in mColumns for onLayout. The size setters request a new
 * layout, so the grid follows changes.
 */
package com.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定格子大小的布局: 子控件按 mCellWidth x mCellHeight 从左到右、从上到下排列,
 * 每行个数由 setWidth 给出的宽度决定
 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth;
	private int mCellHeight;
	private int mWidth;
	// onMeasure 算出的每行格子数
	private int mColumns = 1;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	/**
	 * 可用宽度, 0 时用父控件给的宽度
	 */
	public void setWidth(int width) {
		mWidth = width;
		requestLayout();
	}

	// 每行可放的格子数, 至少一个
	private int getColumns(int width) {
		// An unset cell width, or a width narrower than one cell, still gives one column. This
		// keeps the divisions in onMeasure and onLayout away from zero.
		if (mCellWidth <= 0 || width < mCellWidth) {
			return 1;
		}
		return width / mCellWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int width = mWidth > 0 ? mWidth : specSize;
		// A bounded parent width smaller than the set width wins. UNSPECIFIED or a zero size keeps
		// the chosen width.
		if (specMode != MeasureSpec.UNSPECIFIED && specSize > 0 && specSize < width) {
			width = specSize;
		}
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(cellWidthSpec, cellHeightSpec);
				count++;
			}
		}
		mColumns = getColumns(width);
		// The row count rounds up: 7 visible children in 3 columns need (7+2)/3 = 3 rows. The
		// height is then rows times cell height, before resolveSize applies the parent's limits.
		int rows = (count + mColumns - 1) / mColumns;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Positions count only visible children, so GONE children leave no gap. For example,
			// the fifth visible child (index 4) in 3 columns lands in column 1 of row 1.
			int left = (index % mColumns) * mCellWidth;
			int top = (index / mColumns) * mCellHeight;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
			index++;
		}
	}
}
