/*
 * Process-wide uncaught-exception handler. init installs the single instance and keeps the
 * previous default handler. On a crash it appends a timestamp, versionCode and stack trace to one
 * log file under FULL_PATH_CRASH_LOG, then passes the exception to the previous handler.
 */
package com.lorrera.jianzhi.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 捕获未处理的异常，写入崩溃日志（由UpLoadLogService上传），再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	/**
	 * The handler that was installed before init; null if there was none.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Skips a second init. Otherwise defaultHandler would become this instance and
		// uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(ex);
		// With no previous handler, nothing follows the log write, and the system's own crash
		// handling is not invoked from here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Throwable ex) {
		try {
			File dir = new File(ConstantCode.FULL_PATH_CRASH_LOG);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The true argument opens the file in append mode, so each crash adds to the same file
			// instead of replacing it.
			PrintWriter pw = new PrintWriter(new FileWriter(ConstantCode.FULL_PATH_CRASH_LOG + "/" + "LorreRaJanZhiCrash.log", true));
			pw.println(new Date() + " versionCode=" + AndroidUtil.getAppVersionCode());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
