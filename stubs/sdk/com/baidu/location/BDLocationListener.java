// Stand-in for the Baidu location SDK for this app running under Robolectric: receives a fix.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
