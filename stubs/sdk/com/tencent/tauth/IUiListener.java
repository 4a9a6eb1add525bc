// Stand-in for the Tencent QQ SDK for this app running under Robolectric: hears a QQ call's answer.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
