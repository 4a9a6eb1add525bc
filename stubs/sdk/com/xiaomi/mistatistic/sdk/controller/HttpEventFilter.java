// Stand-in for the Xiaomi statistics SDK for this app running under Robolectric: filters recorded
// HTTP events (none are recorded).
package com.xiaomi.mistatistic.sdk.controller;

import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public interface HttpEventFilter {

	HttpEvent onEvent(HttpEvent event);
}
