/*
 * Shows a new-version prompt, downloads the package on a background thread to a fixed path, then
 * hands it to the system installer. The worker thread reaches the UI only through handler
 * messages: a progress percentage, completion or failure. Callers set the URL, message and force
 * flag before calling checkUpdateInfo(). With a forced update the user cannot dismiss either
 * dialog, and a failed download reopens the prompt.
 */
package com.lorrera.jianzhi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本提示、下载安装包并交给系统安装；强制更新时对话框不能取消
 */
public class UpdateManager {

	/**
	 * Message codes read by handler. DOWN_UPDATE carries the percentage in arg1.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Activity activity;
	private int layoutId;
	private int progressId;
	private String apkUrl = "";
	private String updateMsg = "";
	private boolean forverUpdate = false;
	private ProgressBar progressBar;
	private AlertDialog downloadDialog;
	/**
	 * The cancel button sets this on the UI thread, and the download loop checks it between reads.
	 * Once it is true the loop stops and DOWN_OVER is never sent.
	 */
	private boolean interceptFlag = false;
	/**
	 * Every download overwrites this same file, and installApk() reads it afterwards.
	 */
	private String apkPath = ConstantCode.SDCARD_ROOT + "LorreRaJanZhi.apk";

	/**
	 * A Handler built without a Looper binds to the thread that creates this object. Construct the
	 * manager on the UI thread, because the messages update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressBar.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				AndroidUtil.toast(activity, "下载失败，请检查网络后重试");
				// On a forced update, a failure shows the prompt again, so retrying is the only
				// way forward.
				if (forverUpdate) {
					checkUpdateInfo();
				}
				break;
			}
		}
	};

	public UpdateManager(Activity activity, int layoutId, int progressId) {
		this.activity = activity;
		this.layoutId = layoutId;
		this.progressId = progressId;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setForverUpdate(boolean forverUpdate) {
		this.forverUpdate = forverUpdate;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	/** 提示有新版本 **/
	public void checkUpdateInfo() {
		// setCancelable(!forverUpdate) stops the back key from closing the prompt when the update
		// is forced.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("软件版本更新")
				.setMessage(updateMsg).setCancelable(!forverUpdate)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		if (!forverUpdate) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.show();
	}

	private void showDownloadDialog() {
		// The layout and the progress bar id both come from the constructor.
		View v = LayoutInflater.from(activity).inflate(layoutId, null);
		progressBar = (ProgressBar) v.findViewById(progressId);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("正在下载")
				.setView(v).setCancelable(false);
		if (!forverUpdate) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					interceptFlag = true;
				}
			});
		}
		// downloadDialog is assigned before the thread starts, so the handler's dismiss() always
		// has a dialog to close.
		downloadDialog = builder.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// getContentLength() returns -1 when the server sends no length. In that case no
			// progress messages are sent.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File file = new File(apkPath);
			// Creates any missing parent directories before the file is opened for writing.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int count = 0;
			int progress = 0;
			int numread;
			while (!interceptFlag && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// Long arithmetic keeps count*100 from overflowing. A message goes out only when
				// the whole percent changes. Example with length 2,000,000: after 20,480 bytes,
				// 20480*100/2000000 = 1, so one message is sent; at most 100 are sent in total.
				if (length > 0 && (int) (count * 100L / length) != progress) {
					progress = (int) (count * 100L / length);
					handler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			// After a cancel, the partial file stays on disk and nothing is installed.
			if (!interceptFlag) {
				handler.sendEmptyMessage(DOWN_OVER);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWN_FAIL);
		}
	}

	/** 交给系统安装 **/
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file URI typed as a package archive. FLAG_ACTIVITY_NEW_TASK starts
		// the installer as its own task.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
