// Stand-in for the Tencent QQ SDK for this app running under Robolectric: the signed-in token.
package com.tencent.connect.auth;

public class QQToken {

	/**
	 * Keeps nothing here; the QQ SDK's token holds the app id and the access token.
	 */
	public QQToken(String appId) {
	}
}
