// Stand-in for the Xiaomi statistics SDK for this app running under Robolectric: a recorded HTTP
// call; the stand-in records none, so none is ever made.
package com.xiaomi.mistatistic.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEvent {

	private String url;

	public String getUrl() {
		return url;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
