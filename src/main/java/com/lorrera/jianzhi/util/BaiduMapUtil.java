/*
 * Wraps the Baidu location SDK for a one-shot position fix and an address lookup, and offers a
 * great-circle distance helper. Both lookups run asynchronously and report back by posting a
 * Message to the caller's Handler. The message carries a JSON-like string with single-quoted keys
 * and a success flag under the bundle key result. Its what is ConstantCode.BAIDU_LOCATION for the
 * position fix and ConstantCode.RECODE_BAIDU_LOCATION for the address lookup.
 */
package com.lorrera.jianzhi.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorrera.jianzhi.entry.AppContext;

public class BaiduMapUtil {

	/**
	 * Lazily created by getInstance; mLocationClient and geoCoder are replaced on every request,
	 * so only the latest request's objects are held.
	 */
	private static BaiduMapUtil instance = null;

	private LocationClient mLocationClient = null;

	private GeoCoder geoCoder = null;

	public static BaiduMapUtil getInstance() {
		if (instance == null)
			instance = new BaiduMapUtil();
		return instance;
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 返回的定位结果坐标系
		option.setScanSpan(5000);// 定位请求间隔5000ms
		option.setIsNeedAddress(true);// 需要地址信息
		option.setNeedDeviceDirect(true);// 需要设备方向结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * initLocation must run after the client is created, since it writes its options into
	 * mLocationClient.
	 */
	private void getCurrentLocation(BDLocationListener bDLocationListener) {
		mLocationClient = new LocationClient(AppContext.getContext());
		mLocationClient.registerLocationListener(bDLocationListener);
		initLocation();
		mLocationClient.start();
	}

	/**
	 * Null callbacks are ignored and the client keeps running; the first non-null fix is reported
	 * and then stops the client. A GPS fix reports only the city and a network fix the full
	 * address. Any other fix type leaves address empty, which gives the failure result, as does a
	 * zero latitude or longitude. Latitude goes out as mapx and longitude as mapy.
	 */
	public void getLocationInfo(final Handler handler) {
		getCurrentLocation(new BDLocationListener() {

			private double x, y;

			private String address = "";

			private String result;

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					x = location.getLatitude();
					y = location.getLongitude();
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						address = location.getCity();
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						address = location.getAddrStr();
					}

					if (0 == x || 0 == y || TextUtils.isEmpty(address)) {
						result = "{'msg':'获取失败','success':false,'result':{}}";
					} else {
						result = "{'msg':'获取成功','success':true,'result':{'mapx':" + x + "," + "'mapy':" + y + ","
								+ "'address':'" + address + "'}" + "}";
					}

					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					Message m = new Message();
					m.what = ConstantCode.BAIDU_LOCATION;
					m.setData(bundle);
					handler.sendMessage(m);

					mLocationClient.stop();
				}
			}
		});
	}

	/**
	 * Runs a forward geocode of the given text, passing it as both city and address, and reports
	 * longitude and latitude. An empty address sends no message at all. The GeoCoder is destroyed
	 * after its one result is posted.
	 */
	public void reverseGeocode(String address, final Handler handler) {
		if (!TextUtils.isEmpty(address)) {
			GeoCodeOption codeOption = new GeoCodeOption();
			codeOption.city(address);
			codeOption.address(address);

			geoCoder = GeoCoder.newInstance();
			geoCoder.geocode(codeOption);
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

				}

				@Override
				public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
					String result;
					double longitude, latitude;
					if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
						result = "{'msg':'获取失败','success':false,'result':{}}";
					} else {
						LatLng latLng = geoCodeResult.getLocation();
						longitude = latLng.longitude;
						latitude = latLng.latitude;
						result = "{'msg':'获取成功'," + "'success':true," + "'result':{'longitude':" + longitude + ","
								+ "'latitude':" + latitude + "}" + "}";
					}

					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = ConstantCode.RECODE_BAIDU_LOCATION;
					handler.sendMessage(msg);
					geoCoder.destroy();
				}
			});
		}
	}

	/** 角度转弧度 **/
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 获取两点间的距离
	 * 
	 * @param lat1
	 *            纬度
	 * @param lng1
	 *            经度
	 * @param lat2
	 *            纬度
	 * @param lng2 经度
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula on a sphere of radius 6378.137, so the result is in kilometres.
		// Example: two points 1 degree of latitude apart on one meridian give a = 0.017453 rad and
		// b = 0. Then s = 2·asin(sin(0.0087266)) = 0.017453, which times 6378.137 is about 111.32
		// km.
		double EARTH_RADIUS = 6378.137;
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}
}
