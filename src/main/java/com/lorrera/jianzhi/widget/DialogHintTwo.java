/*
 * A confirm dialog with OK and cancel buttons, both of which close it. Only OK notifies the
 * optional callback, and it does so first. The four-argument constructor can replace the button
 * labels. onCreate widens the window to the screen width with a 0.7 dim, then binds the views.
 */
package com.lorrera.jianzhi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

public class DialogHintTwo extends Dialog implements
		android.view.View.OnClickListener {
	private Button ok, cancel;
	private String msg = "";
	private DialogHintCallBack callBack;
	private TextView altertext;
	private String okMsg;
	private String cancleMsg;

	/**
	 * okMsg and cancleMsg stay null here, so both buttons keep the text from the layout.
	 */
	public DialogHintTwo(Activity currentActivity, String msg) {
		super(currentActivity, R.style.Alert_Dialog);
		this.msg = msg;
	}

	public DialogHintTwo(Activity currentActivity, String msg,
			String cancleMsg, String okMsg) {
		super(currentActivity, R.style.Alert_Dialog);
		this.msg = msg;
		this.okMsg = okMsg;
		this.cancleMsg = cancleMsg;
	}

	public DialogHintCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DialogHintCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_hint_two);
		/*
		 * 调整dialog背景大小
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window win = this.getWindow();
		android.view.WindowManager.LayoutParams params = win.getAttributes();
		params.width = dm.widthPixels;
		params.dimAmount = 0.7f;// 透明度
		win.setAttributes(params);
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		initViews();
	}

	private void initViews() {
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		altertext = (TextView) findViewById(R.id.altertext);
		altertext.setText(msg);

		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// A null or empty text keeps the layout's label, so a caller can override just one of the
		// two buttons.
		if (!TextUtils.isEmpty(okMsg))
			ok.setText(okMsg);

		if (!TextUtils.isEmpty(cancleMsg))
			cancel.setText(cancleMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ok:
			// The callback runs before dismiss, so it runs while the dialog is still showing.
			if (callBack != null)
				callBack.clickOk();
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}

	/**
	 * This is a separate type from DialogHint.DialogHintCallBack even though it has the same
	 * method, so callers must implement this nested one.
	 */
	public interface DialogHintCallBack {

		void clickOk();
	}

}
