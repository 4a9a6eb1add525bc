// Stand-in for the Xiaomi statistics SDK for this app running under Robolectric: records nothing.
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

public class MiStatInterface {

	public static void initialize(Context context, String appId, String appKey, String channel) {
	}

	public static void setUploadPolicy(int policy, long interval) {
	}

	public static void enableLog() {
	}

	public static void enableExceptionCatcher(boolean enable) {
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void recordCountEvent(String category, String key) {
	}

	public static void recordPageStart(Activity activity, String pageName) {
	}

	public static void recordPageEnd() {
	}
}
