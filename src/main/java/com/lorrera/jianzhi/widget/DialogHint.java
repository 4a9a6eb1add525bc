/*
 * A one-button message dialog that reports an OK press to an optional callback. onCreate widens
 * the window to the screen width with a 0.7 dim, then binds the text and the button. The dialog
 * does not close itself on OK, so the callback decides what happens next.
 */
package com.lorrera.jianzhi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

public class DialogHint extends Dialog implements android.view.View.OnClickListener {
	private Button ok;
	private String msg = "";
	private DialogHintCallBack callBack;

	public DialogHintCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DialogHintCallBack callBack) {
		this.callBack = callBack;
	}

	public DialogHint(Activity currentActivity, String msg) {
		super(currentActivity, R.style.Alert_Dialog);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_hint_one);
		/*
		 * 调整dialog背景大小
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window win = this.getWindow();
		android.view.WindowManager.LayoutParams params = win
				.getAttributes();
		params.width = dm.widthPixels;
		// 0.7 darkens the screen behind to 70% of full dimming.
		params.dimAmount = 0.7f;// 透明度
		win.setAttributes(params);
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		initViews();
	}

	/**
	 * This must run after setContentView, because findViewById searches that layout.
	 */
	private void initViews() {
		ok = (Button) findViewById(R.id.ok);

		TextView altertext = (TextView) findViewById(R.id.altertext);
		altertext.setText(msg);

		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ok:
			// With no callback set, pressing OK does nothing and the dialog stays open.
			if ( callBack!= null)
				callBack.clickOk();
			break;
		}
	}

	/**
	 * The caller implements this to react to OK, including dismissing the dialog if it wants.
	 */
	public interface DialogHintCallBack {

		void clickOk();
	}

}
