/*
 * A loading dialog with a fully transparent area and a window pinned to the top of the screen.
 * onCreate sizes the window, finds the views and shows the message only if it is non-empty. The
 * animation starts on focus changes. dimissionDialog only schedules the dialog to close.
 */
package com.lorrera.jianzhi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

public class CustomProgressDialogNoBackground extends Dialog {
	private String msg = "";
	private TextView toastMsg;
	private ImageView imageView;
	private RelativeLayout area;

	public CustomProgressDialogNoBackground(Activity activity, String msg) {
		super(activity, R.style.Alert_Dialog);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_progress_no_background);
		setParentBackRound();
		toastMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		imageView = (ImageView) findViewById(R.id.loadingImageView);
		area = (RelativeLayout) findViewById(R.id.area);
		// An alpha of 0 hides the area's background completely.
		area.getBackground().setAlpha(0);
		if (!TextUtils.isEmpty(msg)) {

			toastMsg.setVisibility(View.VISIBLE);
			toastMsg.setText(msg);
		} else {
			toastMsg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs whether focus is gained or lost, so the background must always be an
		// AnimationDrawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * 调整dialog背景大小
	 */
	private void setParentBackRound() {// 对话框中第一层的父布局背景调节为充满全屏


		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window win = this.getWindow();
		android.view.WindowManager.LayoutParams params = win.getAttributes();
		params.width = dm.widthPixels;
		// A dim amount of 0 leaves the screen behind undarkened even though the dim flag is set.
		params.dimAmount = 0f;// 透明度
		win.setAttributes(params);
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// With full screen width and TOP gravity, the window sits along the top edge.
		win.setGravity(Gravity.TOP);
	}

	public void dimissionDialog(String resultMsg, boolean isSuccess) {

		// resultMsg and isSuccess are not used. The dialog closes 5000 ms later on the calling
		// thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, 5000);

	}

}
