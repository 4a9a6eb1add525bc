// Stand-in for the Xiaomi push SDK for this app running under Robolectric: keeps the registration
// and the aliases, and answers every command at once with success (result code 0): a
// MiPushCommandMessage broadcast to the app's manifest receiver that extends PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SET_ACCOUNT = "set-account";
	public static final String COMMAND_UNSET_ACCOUNT = "unset-account";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	private static String regId;

	private static final Set<String> aliases = new HashSet<String>();

	public static void registerPush(Context context, String appId, String appKey) {
		if (regId == null) {
			// A random UUID kept for the life of the process and reused by later calls; the Mi
			// push service issues its own registration id instead.
			regId = UUID.randomUUID().toString();
		}
		answer(context, COMMAND_REGISTER, regId);
	}

	public static void setAlias(Context context, String alias, String category) {
		aliases.add(alias);
		answer(context, COMMAND_SET_ALIAS, alias);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		aliases.remove(alias);
		answer(context, COMMAND_UNSET_ALIAS, alias);
	}

	public static void setUserAccount(Context context, String account, String category) {
		answer(context, COMMAND_SET_ACCOUNT, account);
	}

	public static void unsetUserAccount(Context context, String account, String category) {
		answer(context, COMMAND_UNSET_ACCOUNT, account);
	}

	public static void subscribe(Context context, String topic, String category) {
		answer(context, COMMAND_SUBSCRIBE_TOPIC, topic);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		answer(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
			String category) {
		answer(context, COMMAND_SET_ACCEPT_TIME, String.format("%02d:%02d", startHour, startMin),
				String.format("%02d:%02d", endHour, endMin));
	}

	/** As in the service, pausing is an accept time of 00:00-00:00. */
	public static void pausePush(Context context, String category) {
		setAcceptTime(context, 0, 0, 0, 0, category);
	}

	private static void answer(Context context, String command, String... arguments) {
		MiPushCommandMessage message = new MiPushCommandMessage(command, 0L, null, Arrays.asList(arguments));
		try {
			ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_RECEIVERS).receivers;
			if (receivers == null) {
				return;
			}
			for (ActivityInfo receiver : receivers) {
				if (PushMessageReceiver.class.isAssignableFrom(Class.forName(receiver.name))) {
					Intent intent = new Intent().setClassName(context, receiver.name);
					intent.putExtra(PushMessageReceiver.KEY_COMMAND, message);
					context.sendBroadcast(intent);
				}
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
