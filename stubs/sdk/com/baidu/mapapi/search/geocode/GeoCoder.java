// Stand-in for the Baidu geocoder for this app running under Robolectric: finds the address in
// addresses.txt beside this class (address<TAB>lat<TAB>lng a line) and answers on the main looper,
// with error RESULT_NOT_FOUND for an address not listed.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult(find(option.address));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && !destroyed) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		destroyed = true;
	}

	private static LatLng find(String address) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					GeoCoder.class.getResourceAsStream("addresses.txt"), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] f = line.split("\t");
					if (f.length == 3 && f[0].equals(address.trim())) {
						return new LatLng(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
