// Stand-in for the Baidu map SDK for this app running under Robolectric: holds the starting map status.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
