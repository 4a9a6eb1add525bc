// Stand-in for the Tencent QQ SDK for this app running under Robolectric: getUserInfo reports on the
// main looper {"ret":0,"nickname":<system property stub.qq.nickname, default QQ用户>}.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		final String nickname = System.getProperty("stub.qq.nickname", "QQ用户");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0).put("nickname", nickname));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
