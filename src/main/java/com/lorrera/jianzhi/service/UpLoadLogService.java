/*
 * A background service that sends a saved crash log file to the server and deletes the file once
 * the server accepts it. When created, it registers for the app's network broadcast and tries an
 * upload at once. Each later broadcast that reports a network posts a message to a handler, which
 * tries again. An attempt runs only when the file has more than 20 bytes and the network is up,
 * and each attempt's HTTP work runs on a new thread.
 */
package com.lorrera.jianzhi.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.BitmapUtils;
import com.lorrera.jianzhi.util.ConstantCode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpLoadLogService extends Service {

	private boolean uploadSuccess = false;// 是否上传成功
	/**
	 * Set on the first refusal and never cleared within a service instance, so each instance
	 * resends at once only one time.
	 */
	private boolean uploadRetried = false;// 上传失败后是否已重传
	private String filePath = ConstantCode.FULL_PATH_CRASH_LOG + "/"
			+ "LorreRaJanZhiCrash.log";

	private NetWorkBroadCast netWorkBroadCast = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerBoradCast();
		uploadErrorLog();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed. onCreate
		// then runs again and retries the upload.
		return START_STICKY;
	}

	public synchronized void uploadErrorLog() {
		File file = new File(filePath);
		// A missing file, or one of 20 bytes or fewer, counts as nothing to send and is left in
		// place.
		boolean isExists = file.exists() && file.length() > 20 ? true : false;
		if (isExists) {
			getErrorLog(file);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBroadCast();
	}

	/**
	 * 获取错误日志
	 */
	public void getErrorLog(final File file) {

		// With no network nothing starts, and the next network broadcast brings the attempt back
		// through the handler.
		boolean isNet = AndroidUtil.isNetworkAvailable();
		if (isNet) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					upLoadErrorLog(file);
				}
			}).start();
		}
	}

	public class NetWorkBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			boolean flag = intent.getBooleanExtra(ConstantCode.NETWORK_BROADCAST_TYPE,
					false);
			if (flag) {
				Message msg = new Message();
				msg.what = 18;
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Created as a field without a Looper, so handleMessage runs on the thread that constructs the
	 * service. The receiver above hands work to it with what 18.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 18) {
				uploadErrorLog();
			}
		}
	};

	/**
	 * 上传日志
	 */
	public void upLoadErrorLog(File file) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		String URL_Path = ConstantCode.buildBaseRequestUrl()
				+ "common_log";
		try {
			URL url = new URL(URL_Path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false); // Post方式请求不能使用缓存
			// 设置传送的method=POST
			con.setRequestMethod("POST");
			// 设置维持长连接
			con.setRequestProperty("Connection", "Keep-Alive");
			// 设置文件字符集
			con.setRequestProperty("Charset", "UTF-8");

			// 设置边界
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
					+ boundary);
			// The body is one multipart part: the opening boundary, a header with the field name
			// and the full file path as filename, a blank line, the raw file bytes, then the
			// closing boundary ending in two hyphens.
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"file1\";filename=\"" + filePath + "\"" + end);
			ds.writeBytes(end);
			// 创建一个新的文件输入流
			FileInputStream fStream = new FileInputStream(filePath);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				// 将数据写入DataOutputStream中
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			// 取得Response内容
			InputStream is = con.getInputStream();
			byte[] resultByte = BitmapUtils.readStream(is);
			String resultString = new String(resultByte, "utf-8");
			// 解析JSON
			Boolean success = false;
			// The reply must be JSON with a boolean success key. A non-JSON body or a missing key
			// throws and lands in the catch, which leaves the file for a later try.
			JSONObject jsonObject =  new JSONObject(resultString);
			success = jsonObject.getBoolean("success");
			if (success) {// 上传成功
				uploadSuccess = true;
				file.delete();
			} else {// 上传失败
				// A refused log is sent once more at once; after that the file stays for the next
				// try, when the network comes back or the service starts again.
				uploadSuccess = false;
				if (!uploadRetried) {
					uploadRetried = true;
					uploadErrorLog();
				}
			}
			// 关闭DataOutputStream
			ds.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerBoradCast() {
		if (netWorkBroadCast == null) {
			netWorkBroadCast = new NetWorkBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConstantCode.NETWORK_BROADCAST_ACTION);
			registerReceiver(netWorkBroadCast, filter);
		}
	}

	private void unRegisterBroadCast() {
		if (netWorkBroadCast != null) {
			unregisterReceiver(netWorkBroadCast);
			netWorkBroadCast = null;
		}
	}

}
