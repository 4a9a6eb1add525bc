/*
 * A two-choice dialog whose buttons each call one method on an optional PhotoSelectEvent listener
 * and then dismiss. Cancel only dismisses. onCreate widens the window to the screen width with a
 * 0.7 dim before binding the three views. It accepts any Context, not just an Activity.
 */
package com.lorrera.jianzhi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

public class photoSelectDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView cancelTextView;
	private Button photo_btn, imgbook_btn;
	private PhotoSelectEvent photoSelectEvent;

	public PhotoSelectEvent getPhotoSelectEvent() {
		return photoSelectEvent;
	}

	public void setPhotoSelectEvent(PhotoSelectEvent photoSelectEvent) {
		this.photoSelectEvent = photoSelectEvent;
	}

	public photoSelectDialog(Context context) {
		super(context, R.style.Alert_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_photoselect);
		/*
		 * 调整dialog背景大小
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window win = this.getWindow();
		android.view.WindowManager.LayoutParams params = win
				.getAttributes();
		params.width = dm.widthPixels;
		params.dimAmount = 0.7f;// 透明度
		win.setAttributes(params);
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		initViews();
	}

	/**
	 * This must run after setContentView, because findViewById searches that layout.
	 */
	private void initViews() {
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		photo_btn = (Button) findViewById(R.id.photo_btn);
		imgbook_btn = (Button) findViewById(R.id.imgbook_btn);
		cancelTextView.setOnClickListener(this);
		photo_btn.setOnClickListener(this);
		imgbook_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cancelTextView:
			dismiss();
			break;
		case R.id.photo_btn:

			// The listener runs before dismiss. Without a listener, the press just closes the
			// dialog.
			if (photoSelectEvent != null)
				photoSelectEvent.photoclick();
			dismiss();
			break;
		case R.id.imgbook_btn:

			if (photoSelectEvent != null)
				photoSelectEvent.imageselect();
			dismiss();
			break;
		}
	}

	/**
	 * The caller implements this. photoclick and imageselect each belong to one button, and cancel
	 * calls neither.
	 */
	public interface PhotoSelectEvent {
		public void photoclick();

		public void imageselect();
	}
}
