/*
 * A sheet at the bottom of the screen that sends an address to an external map app. The caller's
 * map supplies the destination under the "address" key, which initViews reads. Tapping the map
 * option starts driving directions when that app is installed, and otherwise opens its store page.
 * Cancel only dismisses. Launch errors are caught and printed, and the dialog stays open after
 * either launch.
 */
package com.lorrera.jianzhi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;

import java.util.HashMap;

public class SelectMapDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView baidu_div, cancel;
	private String origin = "";
	private String destination = "";

	private String region = "重庆市";

	/**
	 * The constructor replaces this map, and only its "address" entry is ever read.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private Activity activity;

	public SelectMapDialog(Activity currentActivity,
			HashMap<String, String> map) {
		super(currentActivity, R.style.Alert_Dialog);
		this.map = map;
		activity = currentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_select_map);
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
		// With full screen width and BOTTOM gravity, the dialog sits along the bottom edge as a
		// sheet.
		win.setGravity(Gravity.BOTTOM);
		initViews();
	}

	private void initViews() {
		// A missing "address" key leaves destination null.
		destination = map.get("address");
		baidu_div = (TextView) findViewById(R.id.baidu_div);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		baidu_div.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cancel:
			dismiss();
			break;
		case R.id.baidu_div:

			// 已安装百度地图则调起驾车导航，否则打开应用市场下载
			try {
				// origin is always empty and region is fixed, so the map app supplies the start
				// point. The address is encoded, so that '#', '&' or ';' in it stay in the
				// destination. The URI uses the intent: scheme that Intent.getIntent parses into an
				// explicit intent for the map package.
				if (AndroidUtil.isAvilible(activity, "com.baidu.BaiduMap")) {
					Intent intent = Intent
							.getIntent("intent://map/direction?origin="
									+ origin + "&destination=" + Uri.encode(destination)
									+ "&mode=driving&region=" + region
									+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					// Intent.getIntent throws URISyntaxException for a malformed URI, and the
					// catch below handles it.
					activity.startActivity(intent); // 启动调用
				} else {
					// The market: URI needs an installed store app. Without one, startActivity
					// throws ActivityNotFoundException, which is caught below.
					Uri uri = Uri
							.parse("market://details?id=com.baidu.BaiduMap");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}

			} catch (Exception e) {
				// Any failure is only logged; the user sees no message and the dialog stays open.
				e.printStackTrace();
			}

			break;

		}
	}
}
