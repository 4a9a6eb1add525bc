// Stand-in for the Baidu location SDK for this app running under Robolectric: after start() it
// reports one fix to its listeners, on the main looper, read from the system property
// stub.location = "lat,lng,address" (e.g. "29.5630,106.5516,重庆市渝中区解放碑步行街");
// with none set it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * One fix per start whatever the scan span; the Baidu client repeats fixes when the span is
	 * 1000 ms or more.
	 */
	public void start() {
		String setting = System.getProperty("stub.location");
		if (setting == null || setting.trim().length() == 0) {
			return;
		}
		String[] parts = setting.split(",", 3);
		final BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()), parts[2].trim());
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
