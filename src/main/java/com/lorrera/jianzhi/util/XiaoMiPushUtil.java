/*
 * Thin static wrappers around the push client SDK for alias, account, topic, accepted-time and
 * pause settings, each passing null as the last argument, plus setup helpers. shouldInit reports
 * whether the current process is the app's main process, so push setup can be limited to that
 * process. miLog sends SDK log output to Android's log. miCount starts the statistics SDK with
 * exception catching and automatic URL recording.
 */
package com.lorrera.jianzhi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.lorrera.jianzhi.entry.AppContext;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.List;

public class XiaoMiPushUtil {
	public static void setAlias(Context ctx, String alias) {
		MiPushClient.setAlias(ctx, alias, null);
	}
	public static void unSetAlias(Context ctx, String alias) {
		MiPushClient.unsetAlias(ctx, alias, null);
	}
	public static void setUserAccount(Context ctx, String accout) {
		MiPushClient.setUserAccount(ctx, accout, null);
	}
	public static void unSetUserAccount(Context ctx, String accout) {
		MiPushClient.unsetUserAccount(ctx, accout, null);
	}
	public static void setSubscribe(Context ctx, String topic) {
		MiPushClient.subscribe(ctx, topic, null);
	}
	public static void unSubscribe(Context ctx, String topic) {
		MiPushClient.unsubscribe(ctx, topic, null);
	}
	public static void setAcceptPushMessageTime(Context ctx,int startHour, int startMin, int endHour, int endMin) {
		// Push messages are accepted only between the start hour:minute and the end hour:minute.
		MiPushClient.setAcceptTime(ctx, startHour, startMin, endHour, endMin, null);
	}
	public static void setPausePush(Context ctx) {
		MiPushClient.pausePush(ctx, null);
	}
	public static boolean shouldInit() {
		ActivityManager am = ((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE));
		// A process matches only if its pid is this process's and its name is the package name.
		// Secondary processes have different names, so they return false.
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = AppContext.getContext().getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public static void miLog() {
		// All three callbacks log at error level under one fixed tag, with or without the
		// throwable.
		LoggerInterface newLogger = new LoggerInterface() {
			@Override
			public void setTag(String tag) {
				Log.e("com.xiaomi.mipushdemo", tag);
			}

			@Override
			public void log(String content, Throwable t) {
				Log.e("com.xiaomi.mipushdemo", content, t);
			}

			@Override
			public void log(String content) {
				Log.e("com.xiaomi.mipushdemo", content);
			}
		};
		Logger.setLogger(AppContext.getContext(), newLogger);
	}

	public static void miCount(Context context){
		MiStatInterface.initialize(context, "YOUR_APP_ID", "YOUR_APP_KEY", "default channel");
		MiStatInterface.setUploadPolicy(0, 0L);
		MiStatInterface.enableLog();


		MiStatInterface.enableExceptionCatcher(true);
		URLStatsRecorder.enableAutoRecord();
		// The filter logs each recorded HTTP event with its JSON form and returns it unchanged, so
		// every event is still recorded.
		URLStatsRecorder.setEventFilter(new HttpEventFilter() {
			@Override
			public HttpEvent onEvent(HttpEvent event) {
				Log.d("MI_STAT", event.getUrl()+" result ="+event.toJSON());
				return event;
			}
		});
		// Logs the device id that the statistics SDK reports, which is useful for finding this
		// device's records.
		Log.d("MI_STAT", MiStatInterface.getDeviceID(context)+" is the device.");
	}
}
