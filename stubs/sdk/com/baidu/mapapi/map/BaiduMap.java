// Stand-in for the Baidu map SDK for this app running under Robolectric: keeps the map type, the
// overlays added and the info window shown; draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	MapStatus mapStatus;

	int mapType = MAP_TYPE_NORMAL;

	final List<Overlay> overlays = new ArrayList<Overlay>();

	InfoWindow infoWindow;

	BaiduMap(MapStatus status) {
		mapStatus = status;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlays.add(overlay);
		return overlay;
	}
}
