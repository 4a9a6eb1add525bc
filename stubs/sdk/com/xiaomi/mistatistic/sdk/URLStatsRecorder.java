// Stand-in for the Xiaomi statistics SDK for this app running under Robolectric: records no HTTP
// events, so the filter is never called.
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {

	public static void enableAutoRecord() {
	}

	public static void setEventFilter(HttpEventFilter filter) {
	}
}
