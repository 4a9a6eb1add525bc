// Stand-in for the Tencent QQ SDK for this app running under Robolectric: login reports on the main
// looper {"ret":0,"openid":<system property stub.qq.openid>} to onComplete, or onCancel() when the
// property is not set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openid = System.getProperty("stub.qq.openid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null || openid.length() == 0) {
					listener.onCancel();
					return;
				}
				try {
					// Only ret and openid here; the QQ SDK's login answer also carries
					// access_token and expires_in.
					listener.onComplete(new JSONObject().put("ret", 0).put("openid", openid));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public QQToken getQQToken() {
		return token;
	}
}
