// Stand-in for the Baidu geocoder for this app running under Robolectric: the address to find (the city
// is not needed: the listed addresses name it).
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String address;

	public GeoCodeOption city(String city) {
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
