/*
 * Keeps four cached lists, common_score, common_level, common_jobsort and common_degree, in step
 * with the app and the server. initCacheData reseeds the cache table from bundled raw resources
 * when the installed app version differs from the stored one, and records a version number per
 * list. updataCacheDatas compares server version numbers with the stored ones and asks the user to
 * update. getCacheData then fetches each stale list and hands it to updateCacheDB, which writes it
 * and advances its stored version. The same names key resources, preferences, requests and
 * database rows.
 */
package com.lorrera.jianzhi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.ICacheDs;
import com.lorrera.jianzhi.entry.CacheInfo;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheDataUtils {

	private static ICacheDs cacheDs = DSFactory.getInstance().getCacheDs();

	/**
	 * 判断APP版本号 初始化缓存数据
	 */
	public static boolean initCacheData(Activity activity) {
		List<CacheInfo> cacheInfoList;
		String content;
		// True when the stored app version matches the installed one; then nothing is reseeded and
		// true is returned.
		boolean versionFlag = (AndroidUtil.getAppVersionCode() == SharedPreferencesUtils.getAppVersion()) ? true : false;

		/* APP版本号升级 初始化缓存数据 */
		if (!versionFlag) {
			// 查询插入数据库的条件数据
			boolean cache = cacheDs.queryAllCache().isEmpty() ? true : cacheDs.deletAllCache();

			if (cache) {
				/* 查询APP安装包的条件资源文件 */
				int[] cacheSourceFiles = { R.raw.common_score, R.raw.common_level, R.raw.common_jobsort, R.raw.common_degree };

				String[] cacheSourceKeys = { "common_score", "common_level", "common_jobsort", "common_degree" };

				cacheInfoList = new ArrayList<>();

				// cacheSourceFiles and cacheSourceKeys are parallel arrays, so entry i of one
				// names entry i of the other; an empty resource is skipped rather than stored.
				for (int i = 0; i < cacheSourceFiles.length; i++) {
					content = FileUtils.inputStreamToString(activity.getResources().openRawResource(cacheSourceFiles[i]));
					if (!TextUtils.isEmpty(content)) {
						CacheInfo cacheInfo = new CacheInfo();
						cacheInfo.setName(cacheSourceKeys[i]);
						cacheInfo.setContent(content);
						cacheInfoList.add(cacheInfo);
					}
				}

				// 插入数据库
				boolean result = cacheDs.inserCache(cacheInfoList);
				// The app version is saved before the version JSON is parsed, so if parsing fails
				// this call returns false, but the next launch sees matching versions and skips
				// reseeding.
				if (result) {
					// 更换版本号
					SharedPreferencesUtils.setAppVersion(AndroidUtil.getAppVersionCode());

					/* 查询version资源文件 修改条件版本号值 */
					String versionText = FileUtils.inputStreamToString(activity.getResources().openRawResource(R.raw.common_version));

					if (!TextUtils.isEmpty(versionText)) {
						try {
							JSONObject versions = new JSONObject(versionText);
							SharedPreferencesUtils.setCommonDegree(versions.getInt("common_degree"));
							SharedPreferencesUtils.setCommonJobsort(versions.getInt("common_jobsort"));
							SharedPreferencesUtils.setCommonLevel(versions.getInt("common_level"));
							SharedPreferencesUtils.setCommonScore(versions.getInt("common_score"));
							return true;
						} catch (JSONException e) {
							e.getLocalizedMessage();
						}
					}
				}
			}
		}
		// Reached with false whenever an upgrade step fails: a non-empty table that could not be
		// cleared, a failed insert, or missing or malformed version data.
		return versionFlag;
	}

	/**
	 * 检测更新缓存数据
	 * 
	 * @param curentViersionObj
	 * @param activity
	 */
	public static void updataCacheDatas(JSONObject curentViersionObj, final Activity activity) {
		try {
			final List<String> list = new ArrayList<>();
			if (curentViersionObj != null) {
				int currentScore = curentViersionObj.getInt("common_score");
				int currentLevel = curentViersionObj.getInt("common_level");
				int currentJobsort = curentViersionObj.getInt("common_jobsort");
				int currentDegree = curentViersionObj.getInt("common_degree");

				list.clear();
				// Only lists whose server version is strictly greater are queued, each as
				// name=version; for example, server common_level 5 against a stored 3 adds
				// common_level=5. A missing key throws, and the whole check is skipped silently.
				if (currentScore > SharedPreferencesUtils.getCommonScore()) {
					list.add("common_score=" + currentScore);
				}

				if (currentLevel > SharedPreferencesUtils.getCommonLevel()) {
					list.add("common_level=" + currentLevel);
				}

				if (currentJobsort > SharedPreferencesUtils.getCommonJobsort()) {
					list.add("common_jobsort=" + currentJobsort);
				}

				if (currentDegree > SharedPreferencesUtils.getCommonDegree()) {
					list.add("common_degree=" + currentDegree);
				}

				if (!list.isEmpty()) {
					// The dialog cannot be dismissed without updating, and its message is the
					// server's info text.
					new AlertDialog.Builder(activity).setTitle("更新提示").setCancelable(false).setMessage(curentViersionObj.getString("info")).setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							getCacheData(list, activity);
							arg0.dismiss();
						}
					}).show();
				}
			}
		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}

	private static void getCacheData(List<String> list, final Activity activity) {
		String apiName;

		final CustomProgressDialog dialog = new CustomProgressDialog(activity, "更新中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// One request per stale list, all started together, each using the text before the equals
		// sign as the API name.
		for (final String str : list) {
			apiName = str.substring(0, str.indexOf("="));
			NetWorkRequest.request(apiName, null, new IRequest() {

				@Override
				public void respone(String result) {
					try {
						// Only a response whose success flag is true is stored; the whole response
						// text, not a sub-field, becomes the cached content.
						if (new JSONObject(result).getBoolean("success")) {
							updateCacheDB(str, result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		// 延迟线程 收起弹出框
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Closes the progress dialog after a fixed 4000 ms, whether or not the responses
				// have arrived or succeeded.
				dialog.dimissionDialog("更新完成", true, false);
			}
		}, 4000);
	}

	/**
	 * 更改数据库数据
	 * 
	 * @param str
	 * @param content
	 */
	private static void updateCacheDB(String str, String content) {
		try {
			CacheInfo cacheInfo;
			int index = str.indexOf("=");

			String apiName = str.substring(0, index);

			// For common_level=5, index is 12, apiName is common_level and currentCode is 5; a
			// non-numeric suffix throws and is swallowed below.
			int currentCode = Integer.valueOf(str.substring(index + 1, str.length()));

			if (apiName.equals("common_score")) {
				cacheInfo = buildCacheInfo(apiName, content);
				// The stored version advances only after a successful database update, so a failed
				// write is offered again at the next check.
				if (cacheDs.updateCache(cacheInfo))
					SharedPreferencesUtils.setCommonScore(currentCode);
			}

			if (apiName.equals("common_level")) {
				cacheInfo = buildCacheInfo(apiName, content);
				if (cacheDs.updateCache(cacheInfo))
					SharedPreferencesUtils.setCommonLevel(currentCode);

			}

			if (apiName.equals("common_jobsort")) {
				cacheInfo = buildCacheInfo(apiName, content);
				if (cacheDs.updateCache(cacheInfo))
					SharedPreferencesUtils.setCommonJobsort(currentCode);
			}

			if (apiName.equals("common_degree")) {
				cacheInfo = buildCacheInfo(apiName, content);
				if (cacheDs.updateCache(cacheInfo))
					SharedPreferencesUtils.setCommonDegree(currentCode);
			}

		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * 造数据
	 * 
	 * @param name
	 * @param content
	 */
	public static CacheInfo buildCacheInfo(String name, String content) {
		CacheInfo cacheInfo = new CacheInfo();
		cacheInfo.setName(name);
		cacheInfo.setContent(content);
		return cacheInfo;
	}
}
