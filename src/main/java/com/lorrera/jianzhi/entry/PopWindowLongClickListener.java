/*
 * Shows a pop-up on a long press of a list item. The pop-up goes above the item when its measured
 * height is at most the item's estimated top, and below it otherwise, with the matching arrow
 * shown. Tapping either arrow passes the stored object to the delete callback and dismisses the
 * window. The activity, position and object come from the three-argument constructor, and
 * setClickDelete must be called before taps do anything.
 */
package com.lorrera.jianzhi.entry;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorrera.jianzhi.R;

public class PopWindowLongClickListener implements View.OnLongClickListener, View.OnClickListener {
	private IPopWindowLongClickDelete clickDelete;
	private PopupWindow popupwindow;

	public void setClickDelete(IPopWindowLongClickDelete clickDelete) {
		this.clickDelete = clickDelete;
	}

	private Activity activity;
	private int position;   //选中item的位置，用于计算popWindow的弹出位置
	private Object obj; //传过来的数据

	private ImageView mArrowDown;
	private ImageView mArrowUp;

	/**
	 * Leaves the activity, position and object unset, while onLongClick needs the activity to
	 * inflate the pop-up.
	 */
	public PopWindowLongClickListener() {

	}

	public PopWindowLongClickListener(Activity activity, int position, Object obj) {
		this.activity = activity;
		this.position = position;
		this.obj = obj;
	}

	@Override
	public boolean onLongClick(View view) {

		// A new pop-up is built on each long press and replaces the window that onClick later
		// dismisses.
		final View popview = LayoutInflater.from(activity).inflate(R.layout.popwindow, null);
		// 凡是能够执行该view的measure函数的前提必须是其LayoutParams不为空
		popview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupwindow = new PopupWindow(activity);
		popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//这里设置pw窗口的高度的 属于用layoutparam来控制
		popupwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); //属于用layoutparam来控制
		//设置背景，点击背景以外部分才能消失
		ColorDrawable cd = new ColorDrawable();
		popupwindow.setBackgroundDrawable(cd);
		popupwindow.setTouchable(true); // 设置popupwindow可触摸
		popupwindow.setFocusable(true);//焦点

		popupwindow.setOutsideTouchable(true); // 设置非popupwindow区域可触摸
		popupwindow.setContentView(popview);  //就放一个布局

		// Measuring before showing gives the pop-up size that decides whether it goes above or
		// below the item.
		popview.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mArrowDown = (ImageView) popview.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) popview.findViewById(R.id.arrow_up);
		mArrowDown.setOnClickListener(this);
		mArrowUp.setOnClickListener(this);
		//弹出窗的宽高(测量得出)
		int rootHeight = popview.getMeasuredHeight();
		int panelHeight = view.getHeight();  //用传过来的控件
		// The top is estimated as position times this item's height plus 1, treating every item as
		// the same height; for example, position 3 with 100 px items gives 301.
		int paneltop = (position * panelHeight) + 1;  //选中的item顶部的高度
		int width = activity.getWindowManager().getDefaultDisplay().getWidth(); //屏幕宽

		// Half the screen width minus half the pop-up width centres the pop-up on screen when the
		// anchor's left edge is at the screen's left edge.
		int halfScreenWidth = width / 2;
		int popviewwidth = popview.getMeasuredWidth();
		int halfPopWidth = popviewwidth / 2;  //弹出窗口的宽度的一半
		// onTop is true when the pop-up fits above the item, where the down arrow points at it;
		// for example, a 150 px pop-up against a top of 301 goes above.
		boolean onTop = rootHeight > paneltop ? false : true;
		int showArrowId = onTop ? R.id.arrow_down : R.id.arrow_up;
		showArrow(showArrowId);
		// In the above case, the y offset of minus twice the item height minus 7 lifts the pop-up
		// from below the anchor to above it; for example, 100 px items give -207.
		if (rootHeight > paneltop)  //弹出窗口的高度比选中item顶部的高度还大（也即弹出窗口无法在item的顶部显示）
		{
			// 设置弹出窗口在item下方弹出
			popupwindow.showAsDropDown(view, (halfScreenWidth - halfPopWidth), 2); // 将PopupWindow依附于传入的控件
			// x,y为正时，popview向下向右偏移,x,y为负时，popview向上向左偏移(轴为依附的控件的左上角)
		} else {
			// 设置弹出窗口在item上方弹出
			popupwindow.showAsDropDown(view, (halfScreenWidth - halfPopWidth), panelHeight * -2 - 7);
		}
		return true;
	}

	private void showArrow(int whichArrow) {
		// Any id other than arrow_up shows the down arrow and hides the up one.
		final int arrowId = R.id.arrow_up;

		final View showArrow = (whichArrow == arrowId) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == arrowId) ? mArrowDown : mArrowUp;

		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Without a callback, a tap leaves the pop-up open.
		if (clickDelete != null) {
			clickDelete.popwindowDelete(obj);
			popupwindow.dismiss();
		}
	}
}
