/*
 * Keeps the login token, account flags, user name and the version numbers of cached data in one
 * private preferences file, and every setter commits synchronously. Getters return "" for a
 * missing string, 0 for a missing int and the given default for a boolean. The login and logout
 * methods change several keys in one commit, so those keys are written together.
 */
package com.lorrera.jianzhi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrera.jianzhi.entry.AppContext;

/**
 * 账号、标识与条件数据版本号的存储
 */
public class SharedPreferencesUtils {

	/**
	 * All accessors use this one file name, so changing it leaves every earlier saved value
	 * unread.
	 */
	private static final String NAME = "lorrera_jianzhi";

	private static SharedPreferences sp() {
		// The preferences are looked up again on each call instead of being held in a field.
		return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		return sp().getString(key, "");
	}

	private static void putString(String key, String value) {
		// commit() writes on the calling thread and returns when the write is done, so a read
		// right after it sees the new value.
		sp().edit().putString(key, value).commit();
	}

	private static boolean getBoolean(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	private static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	private static int getInt(String key) {
		return sp().getInt(key, 0);
	}

	private static void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	/** 登录token，空为未登录 **/
	public static String getAccountToken() {
		return getString("token");
	}

	public static void setAccountToken(String token) {
		putString("token", token);
	}

	/** 登录成功保存账号参数 **/
	public static void loginAccountSaveParamater(String token, boolean resume, boolean deviceEffect) {
		// One editor holds all three keys, so they land in a single commit. cache_resume is not
		// set here; it is only cleared at logout.
		sp().edit().putString("token", token).putBoolean("resume", resume)
				.putBoolean("device_effect", deviceEffect).commit();
	}

	/** 退出登录清空账号参数 **/
	public static void loginOutAccountSaveParamater() {
		// Also removes pwd. user_name, guide, app_version and the common_* numbers survive logout.
		// After this, getDeviceEffect() reads true again because that is its default.
		sp().edit().remove("token").remove("resume").remove("cache_resume")
				.remove("device_effect").remove("pwd").commit();
	}

	public static boolean getResumeFlag() {
		return getBoolean("resume", false);
	}

	public static void setResumeFlag(boolean flag) {
		putBoolean("resume", flag);
	}

	public static boolean getCacheResume() {
		return getBoolean("cache_resume", false);
	}

	public static void setCacheResume(boolean flag) {
		putBoolean("cache_resume", flag);
	}

	/** 推送开关 **/
	public static boolean getDeviceEffect() {
		return getBoolean("device_effect", true);
	}

	public static void setDeviceEffect(boolean flag) {
		putBoolean("device_effect", flag);
	}

	/** 是否已看过引导页 **/
	public static boolean getGuideFlag() {
		return getBoolean("guide", false);
	}

	public static void setGuideFlag(boolean flag) {
		putBoolean("guide", flag);
	}

	public static String getUserName() {
		return getString("user_name");
	}

	public static void setUserName(String name) {
		putString("user_name", name);
	}

	public static void setPwd(String pwd) {
		putString("pwd", pwd);
	}

	/** 缓存数据对应的APP版本号 **/
	public static int getAppVersion() {
		// Reads 0 until a version has been stored.
		return getInt("app_version");
	}

	public static void setAppVersion(int version) {
		putInt("app_version", version);
	}

	public static int getCommonScore() {
		return getInt("common_score");
	}

	public static void setCommonScore(int version) {
		// Like the other common_* setters, the argument is stored under its own key and reads back
		// as 0 until the first store.
		putInt("common_score", version);
	}

	public static int getCommonLevel() {
		return getInt("common_level");
	}

	public static void setCommonLevel(int version) {
		putInt("common_level", version);
	}

	public static int getCommonJobsort() {
		return getInt("common_jobsort");
	}

	public static void setCommonJobsort(int version) {
		putInt("common_jobsort", version);
	}

	public static int getCommonDegree() {
		return getInt("common_degree");
	}

	public static void setCommonDegree(int version) {
		putInt("common_degree", version);
	}
}
