/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext has
 * run, and AndroidUtil's package and network helpers depend on it.
 */
package com.lorrera.jianzhi.entry;

import android.content.Context;

/**
 * 全局上下文，JianZhiApplication 启动时设置
 */
public class AppContext {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
	}
}
