// Stand-in for the Baidu map SDK for this app running under Robolectric: a plain View that draws no
// map; it holds the BaiduMap the app puts its marker and info window on.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(null);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(options.mapStatus);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Frees nothing here, unlike the Baidu MapView, whose onDestroy releases the map.
	 */
	public void onDestroy() {
	}
}
