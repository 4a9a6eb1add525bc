// Stand-in for the Baidu location SDK for this app running under Robolectric: one fix, made by
// LocationClient from the system property stub.location; reported as a network fix.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;

	public static final int TypeNetWorkLocation = 161;

	private final double latitude;

	private final double longitude;

	private final String address;

	BDLocation(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always 161 here; the Baidu SDK reports each fix's own type or an error code.
	 */
	public int getLocType() {
		return TypeNetWorkLocation;
	}

	/** The address up to its first 市, e.g. 重庆市. */
	public String getCity() {
		return address.substring(0, address.indexOf('市') + 1);
	}

	public String getAddrStr() {
		return address;
	}
}
