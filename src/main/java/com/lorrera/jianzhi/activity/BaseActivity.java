/*
 * Base activity that holds one shared progress dialog. showProgressDialog creates it on the first
 * call and shows the same instance after that, while both dismiss methods close it and null the
 * field so the next show creates a new one.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorrera.jianzhi.widget.CustomProgressDialog;

public class BaseActivity extends Activity{
	public CustomProgressDialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示进度框
	 * 
	 * @param activity
	 * @param tip
	 *            String
	 */
	public void showProgressDialog(Activity activity, String tip) {
		// The tip is used only when the dialog is created, so showing an existing dialog keeps its
		// first tip.
		if (dialog == null) {
			if(activity!=null){
				dialog = new CustomProgressDialog(activity, tip);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} else {
			dialog.show();
		}
	}

	/**
	 * 
	 * 结束进度框
	 * 
	 * @param tip
	 *            String
	 * @param isSuccess
	 *            boolean 是否成功
	 * @param isFinish
	 *            boolean 是否需要finish
	 */
	public void dimissProgressDialog(String tip, boolean isSuccess, boolean isFinish) {
		if (dialog != null) {
			dialog.dimissionDialog(tip, isSuccess, isFinish);
			dialog = null;
		}
	}
	public void dimiss(){
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		
	}
}
