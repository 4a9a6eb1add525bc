// Stand-in for ShareSDK for this app running under Robolectric: hands out platforms whose share
// completes at once.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK's initSDK, which sets the SDK up for use.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
