/*
 * Arranges its children left to right in rows, starting a new row when the running sum of child
 * widths passes the available width. onMeasure measures each child at the cell size and counts the
 * rows to get the group's height. onLayout repeats the same counting to place the children.
 */
package com.lorrera.jianzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能:多选项排列控件
 */
public class CommonSelectMoreLinerLayout extends ViewGroup {

	private int marginLeft;

	// Cell's width.
	private int mCellWidth;
	// Cell's height.
	private int mCellHeight;
	private int marginTop;
	// 屏幕的宽度
	private int windownWidth;

	public CommonSelectMoreLinerLayout(Context context) {
		super(context);
	}

	public CommonSelectMoreLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonSelectMoreLinerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A new cell size changes every child's measured size, so a new measure and layout pass is
	 * requested.
	 */
	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	/**
	 * Only stored; it takes effect on the next layout pass, because no layout is requested here.
	 */
	public void setmCellMarginLeft(int mleft) {
		marginLeft = mleft;
	}

	public void setmCellMarginTop(int mtop) {
		marginTop = mtop;
	}

	public void setmCellWindowWidth(int windowWidth) {
		windownWidth = windowWidth;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int left = 0;
		int index = 0;
		int line = 1;
		// 当前已经摆放的view的总宽度
		int childMaXWidth = 0;
		for (int j = 0; j < count; j++) {
			View childView = getChildAt(j);
			int w = childView.getMeasuredWidth();
			int h = childView.getMeasuredHeight();
			childMaXWidth += w;
			left += w;
			// Row n ends where the running sum passes n*r. With r = 300 and children 100 wide, the
			// fourth child raises the sum to 400, which is more than 300. The sum becomes 300 +
			// 100 and the child opens row 2 at x = 0.
			if (line * r < childMaXWidth) {
				childMaXWidth = line * r + w;
				left = w;
				index = j;
				line++;
			}

			// The first child of a row starts at the left edge, and later children end at the
			// running x. Rows are stacked at the child's own height, without marginTop.
			if (j - index == 0) {
				childView.layout(0 + marginLeft, h * (line - 1), w
						+ marginLeft, h * line);
			} else {
				childView.layout(left - w + marginLeft, h * (line - 1), left
						+ marginLeft, h * line);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth,
				MeasureSpec.UNSPECIFIED);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight,
				MeasureSpec.UNSPECIFIED);
		int count = getChildCount();
		int line = 1;
		int childMaXWidth = 0;
		int r = MeasureSpec.getSize(widthMeasureSpec);
		// The rows are counted by the widths, with the wrap rule of onLayout.
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			childView.measure(cellWidthSpec, cellHeightSpec);
			childMaXWidth += childView.getMeasuredWidth();
			if (line * r < childMaXWidth) {
				childMaXWidth = line * r + childView.getMeasuredWidth();
				line++;
			}
		}
		int h = 0;
		// With no children the height stays 0. Otherwise each row takes mCellHeight + marginTop,
		// so 2 rows of 40 + 10 give 100 before the spec is applied.
		if (0 != count) {
			h = resolveSize((mCellHeight + marginTop) * line, heightMeasureSpec);
		}
		int w = resolveSize(mCellWidth, widthMeasureSpec);
		setMeasuredDimension(w, h);
	}
}
