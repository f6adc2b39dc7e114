/*
 * Runs off the UI thread and shares its DownloadTask's fields with the handler's thread. It sets
 * apkFile, totalBytes and downloadedBytes, checks cancelled, and calls notifyHandler for progress.
 * The outcome goes back by posting InstallRunnable or ErrorRunnable to task.handler, so the
 * install and the error dialog run on that handler's thread.
 */
package com.lorrazo.ba.autoupdate;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the task's UPDATEURL into external storage (its download folder), reporting the
 * total (message 0) and the progress (message 1) to the task's handler, then installs it. A
 * cancelled download stops and its file is deleted.
 */
final class DownloadThread extends Thread {
	private final AppUpdater.DownloadTask task;
	private final Context context;

	DownloadThread(AppUpdater.DownloadTask task, Context context) {
		this.task = task;
		this.context = context;
	}

	@Override
	public void run() {
		File dir = new File(Environment.getExternalStorageDirectory(), task.downloadDirName);
		task.apkFile = new File(dir, task.apkFileName);
		try {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(task.downloadUrl).openConnection();
			conn.setConnectTimeout(5000);
			// getContentLength gives -1 when the server sends no length, so the total reported
			// with message 0 can be -1.
			task.totalBytes = conn.getContentLength();
			task.notifyHandler(0);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(task.apkFile);
			byte[] buf = new byte[8192];
			task.downloadedBytes = 0;
			// cancelled is checked before each read, so a cancel takes effect after at most one
			// more 8192-byte block; the end of the stream ends the loop.
			for (int n; !task.cancelled && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				task.downloadedBytes += n;
				task.notifyHandler(1);
			}
			out.close();
			in.close();
			conn.disconnect();
			if (task.cancelled)
				task.apkFile.delete();
			else
				task.handler.post(new InstallRunnable(task));
		} catch (Exception e) {
			// apkFile is set before the try, so the partial file is removed on any failure, even a
			// failed connect.
			task.apkFile.delete();
			task.handler.post(new ErrorRunnable(task, e.getMessage()));
		}
	}

	private static final class InstallRunnable implements Runnable {
		private final AppUpdater.DownloadTask task;

		InstallRunnable(AppUpdater.DownloadTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			AppUpdater.DownloadTask.installApk(task, task.progressDialog);
		}
	}

	private static final class ErrorRunnable implements Runnable {
		private final AppUpdater.DownloadTask task;
		private final String message;

		ErrorRunnable(AppUpdater.DownloadTask task, String message) {
			this.task = task;
			this.message = message;
		}

		@Override
		public void run() {
			UserApp.dismissDialog(task.progressDialog);
			UserApp.showMessage(task.context, UserApp.formatLocalString("ba_autoupdate_download_error", "下载出错: %s", message));
		}
	}
}
