// Stand-in for the Xiaomi push SDK for this app running under Robolectric: the app's push receiver
// (declared in the manifest) gets each command answer from MiPushClient as an explicit broadcast.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String KEY_COMMAND = "key_command";

	/**
	 * Only command answers are handled here; the Xiaomi receiver also dispatches pushed messages
	 * to other callbacks.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		MiPushCommandMessage message = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
		if (message != null) {
			onCommandResult(context, message);
		}
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
