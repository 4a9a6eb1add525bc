/*
 * Shared static helpers used across the screens. They cover a per-process set of viewed job ids,
 * handling of the -3 expired-account code, reading the person id from the stored token, package
 * version lookups that depend on AppContext being set, and overloads of startActivity. One family
 * of overloads passes a copied HashMap under PARAM_MAP, and getParam_map reads it back on the
 * target screen.
 */
package com.lorrera.jianzhi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorrera.jianzhi.activity.LoginActivity;
import com.lorrera.jianzhi.entry.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 常用工具方法
 */
public class AndroidUtil {

	/** 页面间传递HashMap参数的key **/
	private static final String PARAM_MAP = "param_map";

	/** 已查看的兼职 **/
	public static Map<String, Boolean> lookStateMap = new HashMap<String, Boolean>();

	/**
	 * lookStateMap is a static HashMap, so viewed state lasts only for the process and is not
	 * synchronized. Every value is true, so only the key's presence matters.
	 */
	public static void setLookState(String jobId) {
		lookStateMap.put(jobId, true);
	}

	public static boolean isLookState(String jobId) {
		return lookStateMap.containsKey(jobId);
	}

	/**
	 * 账号失效处理：code 为 -3 时清空账号，跳转登录页
	 */
	public static void accountFail(int code, Activity activity, String pageTag, boolean finish) {
		// Only code -3 acts; any other code returns without side effects. The account is cleared
		// before LoginActivity starts, and pageTag travels as the "which" extra.
		if (code == -3) {
			SharedPreferencesUtils.loginOutAccountSaveParamater();
			toast(activity, "账号已失效，请重新登录");
			startActivity(activity, LoginActivity.class, "which", pageTag);
			if (finish) {
				activity.finish();
			}
		}
	}

	/** token 格式为 personId_xxx，取出personId，未登录为"" **/
	public static String getPersionIdByToken() {
		String token = SharedPreferencesUtils.getAccountToken();
		if (TextUtils.isEmpty(token)) {
			return "";
		}
		// For example, token "123_abc" gives "123", and a token with no underscore comes back
		// whole.
		int index = token.indexOf("_");
		return index < 0 ? token : token.substring(0, index);
	}

	/**
	 * Returns null on NameNotFoundException; the two getters below turn that into 0 or "".
	 */
	private static PackageInfo getPackageInfo() {
		Context context = AppContext.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 是否为可选的图片格式 **/
	public static boolean imageFormatLimit(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		String p = path.toLowerCase();
		// Lower-casing first makes "A.JPG" pass; ".gif" or a name with no extension fails.
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".bmp");
	}

	/** 是否安装了该应用 **/
	public static boolean isAvilible(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
		return info != null && info.isAvailable();
	}

	public static boolean isNumber(String str) {
		// Only ASCII digits, at least one: "007" passes, while "", "-1" and "1.5" fail.
		return str != null && str.matches("[0-9]+");
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void startActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static void startActivity(Activity activity, Class<?> cls, String key, String value) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(key, value);
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, Class<?> cls, String key, String value, int requestCode) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(key, value);
		// The result comes back to the caller's onActivityResult under requestCode; MainActivity
		// uses 1 for login.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivity(Activity activity, Class<?> cls, HashMap<String, String> map) {
		activity.startActivity(mapIntent(activity, cls, map));
	}

	public static void startActivity(Activity activity, Class<?> cls, HashMap<String, String> map, int requestCode) {
		activity.startActivityForResult(mapIntent(activity, cls, map), requestCode);
	}

	/** 参数复制一份再传，调用方之后改动map不影响目标页 **/
	private static Intent mapIntent(Activity activity, Class<?> cls, HashMap<String, String> map) {
		Intent intent = new Intent(activity, cls);
		if (map != null) {
			intent.putExtra(PARAM_MAP, new HashMap<String, String>(map));
		}
		return intent;
	}

	/** 取出startActivity传入的HashMap，没有时为空map **/
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getParam_map(Activity activity) {
		HashMap<String, String> map = (HashMap<String, String>) activity.getIntent().getSerializableExtra(PARAM_MAP);
		// A fresh empty map is returned on each call without the extra, so callers can put into it
		// without a null check.
		return map == null ? new HashMap<String, String>() : map;
	}

	/** 已打开的页面提到前面，不再新建 **/
	public static void startActivityaddFlag(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		// With both flags, an existing instance of cls is brought forward, activities above it are
		// closed, and it receives onNewIntent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
