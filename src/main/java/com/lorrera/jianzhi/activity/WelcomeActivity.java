/*
 * Shows the welcome layout, loads cached data, and after 1.5 seconds picks the next screen: the
 * guide when the guide flag is unset, the main screen when it is set and no pushFlag extra came
 * in, and no new screen otherwise.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.CacheDataUtils;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;

/** 欢迎页 */
public class WelcomeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		CacheDataUtils.initCacheData(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity();
			}
		}, 1500);
	}

	/** 如果是第一次启动则启动引导页,不是则启动主页 */
	private void startActivity() {
		if (SharedPreferencesUtils.getGuideFlag()) {
			String pushFlag = getIntent().getStringExtra("pushFlag");
			// With a non-empty pushFlag nothing is started and the welcome screen only closes.
			if (TextUtils.isEmpty(pushFlag)) {
				AndroidUtil.startActivity(this, MainActivity.class);
			} 
		} else {
			AndroidUtil.startActivity(this, GuideActivity.class);
		}
		finish();
	}
}
