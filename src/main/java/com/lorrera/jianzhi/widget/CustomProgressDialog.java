/*
 * A loading dialog that shows an animated image and an optional message, then reports a result and
 * closes. onCreate widens the window to the screen width and finds the views, showing the message
 * only if it is non-empty. The animation starts when the window gains focus. dimissionDialog needs
 * the views that onCreate found.
 */
package com.lorrera.jianzhi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

public class CustomProgressDialog extends Dialog {
	private String msg = "";
	private TextView toastMsg;
	private ImageView imageView;
	private RelativeLayout area;
	private Activity mActivity;

	public CustomProgressDialog(Activity activity, String msg) {
		super(activity, R.style.Alert_Dialog);
		this.msg = msg;
		this.mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_progress);
		setParentBackRound();
		toastMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		imageView = (ImageView) findViewById(R.id.loadingImageView);
		area = (RelativeLayout) findViewById(R.id.area);
		// An alpha of 110 out of 255 leaves the background area partly see-through.
		area.getBackground().setAlpha(110);
		if (!TextUtils.isEmpty(msg)) {

			toastMsg.setVisibility(View.VISIBLE);
			toastMsg.setText(msg);
		} else {
			toastMsg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The animation starts once the window is shown and focused. The image's background must
		// be an AnimationDrawable, or the cast throws.
		if (hasFocus) {

			AnimationDrawable animationDrawable = (AnimationDrawable) imageView
					.getBackground();
			animationDrawable.start();
		}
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
		// A dim amount of 0 means FLAG_DIM_BEHIND causes no visible darkening.
		params.dimAmount = 0f;
		win.setAttributes(params);
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void dimissionDialog(String resultMsg, boolean isSuccess,
			final boolean isFinish) {

		// The image is swapped to a success or a failure picture, and the result text is always
		// shown.
		if (isSuccess) {

			imageView.setBackgroundResource(R.drawable.fucengchenggongx1);
		} else {

			imageView.setBackgroundResource(R.drawable.fucengshibaix1);
		}

		toastMsg.setVisibility(View.VISIBLE);
		toastMsg.setText(resultMsg);

		// Handler() binds to the calling thread's looper, so this needs a thread with a looper,
		// such as the UI thread. One second later the activity is finished first, if asked, and
		// then the dialog is dismissed.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (isFinish)
					mActivity.finish();

				dismiss();
			}
		}, 1000);

	}

}
