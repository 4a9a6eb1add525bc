/*
 * Trampoline started from a push notification. It takes the first non-empty string extra whose key
 * is not "key_message", opens the matching screen or the welcome screen when the main screen is
 * not running, stores the value in JianZhiApplication.isPushAct, and always finishes itself.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.jianzhi.JianZhiApplication;
import com.lorrera.jianzhi.util.AndroidUtil;

import java.util.Set;

public class PushMessageActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			String result="";
			Bundle bun=getIntent().getExtras();
			if (bun!=null) {
				Set<String> keySet = bun.keySet();
				// Bundle keys have no defined order, so with several candidate extras the one
				// found first in iteration wins.
				for (String key : keySet) {
					if (!"key_message".equals(key)) {
						// getString yields null for non-string extras, and those are skipped by
						// the emptiness check.
						String value = bun.getString(key);
						if (!TextUtils.isEmpty(value)) {
							result = value;
							break;
						}
					}
				}
			}
			
			if (!TextUtils.isEmpty(result)) {
				startAct(result);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// In finally so this invisible screen closes even when routing throws.
			finish();
		}
	}
	
	/**
	 * 主界面Activity是否存在
	 * @return
	 */
	private boolean mainTabActivityIsExits(){
		return MainActivity.mainActivity!=null&&!MainActivity.mainActivity.isFinishing();
	}
	
	//打开相应的Activity
	private void startAct(String value) {
		//如果APP没被停止及主界面不存在，则先打开欢迎页面
		if (mainTabActivityIsExits()) {
			if (value.equals("ChatMessageFragment")) {
				AndroidUtil.startActivityaddFlag(this, MainActivity.class);
			}else if (value.equals("EmployPartTimeActivity")) {
				AndroidUtil.startActivity(this, EmployPartTimeActivity.class);
			}else if (value.equals("InterviewActivity")) {
				AndroidUtil.startActivity(this, InterviewActivity.class);
			}
		}else {
			AndroidUtil.startActivity(this, WelcomeActivity.class);
		}
		// Stored whichever branch ran, including unrecognised values that opened nothing.
		JianZhiApplication.isPushAct=value;
	}
	

}
