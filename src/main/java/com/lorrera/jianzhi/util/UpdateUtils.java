/*
 * Asks the server for version data with the "person_version" request. When the reply succeeds, it
 * either starts an APK upgrade through UpdateManager or, if no upgrade is offered, refreshes
 * shared cached data from the "common" object. IUpdate gets true for any successful reply and
 * false when the success flag is false or the JSON can't be parsed, whether or not an upgrade
 * started.
 */
package com.lorrera.jianzhi.util;

import android.app.Activity;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.entry.IUpdate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         版本检查的工具类
 */
public class UpdateUtils {

	/***
	 * 检查版本：有新版本时提示升级，否则更新缓存数据
	 * @param activity
	 * @param update
	 */
	public static void update(final Activity activity, final IUpdate update) {
		NetWorkRequest.request("person_version", null,
				new IRequest() {
					@Override
					public void respone(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getBoolean("success")) {
								JSONObject data = jo.getJSONObject("data");
								JSONObject version = data.getJSONObject("version");
								JSONObject commonDataJSON = data.getJSONObject("common");
								
								// Cached data is refreshed only when no newer version is found; a
								// pending upgrade skips the refresh.
								boolean updataApk = updateApk(version, activity);
								if(!updataApk){
									CacheDataUtils.updataCacheDatas(commonDataJSON, activity);
								}
								update.updateResult(true);
							} else {
								update.updateResult(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							update.updateResult(false);
						}
					}
				});
	}

	private static boolean updateApk(JSONObject obj, Activity activity) {
		boolean result = false;
		if (obj != null) {
			try {
				String apkUrl = obj.getString("address");
				int appVercode = AndroidUtil.getAppVersionCode();
				int serviceVercode = Integer.valueOf(obj
						.getString("version"));
				String code = obj.getString("forcever");
				// An empty forcever value becomes 0 so that the parse below does not fail.
				if (code.equals(""))
					code = "0";
				int forceverVercode = Integer.valueOf(code);
				String forceverMsg = obj.getString("forceinfo");
				String notifyMsg = obj.getString("info");

				if (appVercode < serviceVercode) {
					// For example, with app 5, server 7 and forcever 6, a newer version exists and
					// 5 < 6, so the forced message is used. With forcever 5, it is an optional
					// update that uses info.
					boolean isForverUpdate = appVercode < forceverVercode;
					String message = isForverUpdate ? forceverMsg
							: notifyMsg;
					// 服务器有高版本
					UpdateManager updateManager = new UpdateManager(
							activity,
							R.layout.progress,
							R.id.progress);
					updateManager.setApkUrl(apkUrl);
					updateManager
							.setForverUpdate(isForverUpdate);
					updateManager.setUpdateMsg(message);
					updateManager.checkUpdateInfo();
					result = true;
				}
			} catch (JSONException e) {
			}
		}
		// A JSONException from any field leaves the result false, so the caller refreshes cached
		// data instead.
		return result;
	}
}
