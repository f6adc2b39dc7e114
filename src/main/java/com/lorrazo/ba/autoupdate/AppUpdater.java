/*
 * Runs the app's version check and self-update flow. The URL parser sends "auto_login" links to a
 * background check and "check_new_version" links to a manual check. Both check paths write the
 * static cachedUpdateInfo, and pendingCheck holds a callback that lets a foreground checkForUpdate
 * call show the dialog once the background load finishes. showUpdateDialog reads and clears the
 * cache. It then leads either to a download, with a mobile-data warning when not on wifi, or to
 * the too-old dialog when the stored minimum version is above the current one. DownloadTask checks
 * storage, shows a progress dialog and starts a download thread, and DownloadHandler applies that
 * thread's progress messages by code.
 */
package com.lorrazo.ba.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.login.LoginDataLoader;

import java.io.File;
import java.util.Map;

public final class AppUpdater {
	public static final class AutoUpdateUrlParser implements AppUrlParserIntf {
		public String getParserName() {return "AutoUpdateUrlParser";}
		public String getDescribe() { return "自动登录检查新版本URL"; }
		public String getSampleUrl() { return "app://auto_login/"; }
		public String getUrlProtocol() { return "app://auto_login/"; }
		public boolean isMyUrl(String url) {
			return url.trim().startsWith("app://auto_login/") || 
				url.trim().startsWith("app://check_new_version/") ||
				url.trim().startsWith("cmd://check_new_version/");
		}
		public boolean gotoUrl(Context ctx, String url) {
			if (!isMyUrl(url)) return false;
			// Trims again before dispatching, so the startsWith tests below see the same string
			// that isMyUrl accepted.
			url = url.trim();
			
			if (url.startsWith("app://auto_login/"))
				startBackgroundCheck();
			else if (url.startsWith("app://check_new_version/") || 
					url.startsWith("cmd://check_new_version/"))
			{
				// The cast requires ctx to be an Activity for check URLs; any other Context throws
				// ClassCastException here.
				checkForUpdateManually((Activity)ctx);
			}
			return true;
		}
	}

	/**
	 * Callback to run when an update check completes and data is available.
	 */
	interface CheckCallback {
		void onCheckReady();
	}

	/**
	 * Data-stream listener for the background version-check data load.
	 * Caches the result for the foreground {@link #checkForUpdate} call to act on.
	 */
	private static final class UpdateDataListener implements CtDataLoader.OnCtDataEvent {
		@Override
		public void onDataLoaded(CtDataLoader data) {
			// A missing "UPDATEINFO" entry clears the stored minimum version, so the next
			// checkForUpdate skips its forced-check branch.
			cachedUpdateInfo = (Map) data.dataMap.get("UPDATEINFO");
			if (cachedUpdateInfo == null) {
				UserApp.getApp().setConfigValue("APP_CONFIG.VERSION_CHECK.MINVER", null);
			}
			// The callback runs only when data arrived, and pendingCheck is cleared on every
			// outcome (loaded, canceled, error) so no stale callback survives to a later load.
			if (cachedUpdateInfo != null && pendingCheck != null) {
				pendingCheck.onCheckReady();
			}
			pendingCheck = null;
		}
		@Override
		public void onDataCanceled() {
			pendingCheck = null;
		}
		@Override
		public void onDataError(String error) {
			pendingCheck = null;
		}
		@Override
		public void afterFetchData() {
		}
	}

	/**
	 * Callback fired when the update data finishes loading. Shows the update dialog
	 * if the activity is still valid.
	 */
	private static class DeferredUpdateCallback implements CheckCallback {
		private final Activity activity;
		DeferredUpdateCallback(Activity activity) {
			this.activity = activity;
		}
		@Override
		public void onCheckReady() {
			// Skips the dialog if the app is closing, the activity is finishing, or another
			// showUpdateDialog call has already consumed the cache.
			if (!UserApp.isAppClosing() && !activity.isFinishing() && cachedUpdateInfo != null) {
				showUpdateDialog(activity);
			}
		}
	}
	
	/**
	 * Start version check in the background (during login).
	 * Stores the update info in cachedUpdateInfo for the foreground check to act on.
	 */
	public static void startBackgroundCheck() {
		// Clears the cache before the load starts, so checkForUpdate cannot show info from an
		// earlier check while this load is running.
		cachedUpdateInfo = null;
		LoginDataLoader.start(new UpdateDataListener());
	}

	/**
	 * Foreground version check.
	 * If the stored minimum version is above the current version, requests update info
	 * with a non-cancelable progress dialog. Otherwise shows the update dialog for
	 * prefetched update info, or waits for the running background loader.
	 * 
	 * @param activity Main activity to show dialogs on
	 */
	public static void checkForUpdate(Activity activity) {
		// Example: MINVER "2.5" and version "2.3" give 2.3 < 2.5, so a blocking, non-cancelable
		// check runs and the cached data is ignored. A null MINVER skips this branch.
		String minver = UserApp.getApp().getConfigValue("APP_CONFIG.VERSION_CHECK.MINVER",null);
		if (minver != null) {
			double dMinVer = DateUtil.toDouble(minver);
			double dVerStr = DateUtil.toDouble(UserApp.getVersionName());
			if (dVerStr < dMinVer) {
				requestUpdateCheck(activity,false);
				return;
			}
		}
		
		// Determine how to wait for the background update data
		if (LoginDataLoader.isRunning()) {
			// Background loader is running — register callback to show dialog when ready
			pendingCheck = new DeferredUpdateCallback(activity);
		}

		// If the background loader is not running, no callback is pending.
		if (!LoginDataLoader.isRunning()) {
			pendingCheck = null;
		}
		// If cachedUpdateInfo is already available, show the update dialog immediately
		if (cachedUpdateInfo != null) {
			// showUpdateDialog clears the cache as it reads it, so repeated checkForUpdate calls
			// show the same info only once.
			showUpdateDialog(activity);
		}
	}

	/**
	 * Uses a cancelable progress dialog and reports errors as a plain message rather than the
	 * retry-or-exit dialog.
	 */
	public static void checkForUpdateManually(Activity activity) {
		requestUpdateCheck(activity, true);
	}

	/**
	 * Requests update info from the server; the result arrives in "UPDATEINFO".
	 *
	 * @param progressCancelable when true, the progress dialog can be cancelled and
	 *                           errors are shown as a message. When false, errors
	 *                           show a dialog that offers to try again or exit the app.
	 */
	public static void requestUpdateCheck(Activity activity, boolean progressCancelable){
		CvDataLoader xDataLoader = new CvDataLoader();
		xDataLoader.init(activity, UserApp.ctServer);
		xDataLoader.showProgress = true;
		xDataLoader.progressCancelable = progressCancelable;
		xDataLoader.loadingTitle = UserApp.getLocalString("ba_autoupdate_check_new_version", "版本检测");
		xDataLoader.loadingMessage = UserApp.getLocalString("ba_autoupdate_checking_new_version", "正在检测版本更新...");

		String appType = UserApp.getAppType();
		String curVer = UserApp.getVersionName();
		String market = UserApp.getMarket();
		String deviceId = UserApp.getApp().getAppDeviceId();
		String deviceInfo = ParamCodec.encode(UserApp.getDeviceInfo());
		// Sends each value as an "&addparam=KEY:value" pair. Only the device info goes through
		// ParamCodec.encode; the other values are concatenated as returned.
		xDataLoader.extraParams = "&addparam=P_APPTYPE:"+appType+"&addparam=P_CURVER:"+curVer+"&addparam=P_MARKET:"+market
		+"&addparam=P_DEVID:"+deviceId+"&addparam=P_DEVINFO:"+deviceInfo;

		// Passes progressCancelable on so the listener's error handling matches the mode the
		// progress dialog was opened in.
		xDataLoader.setCtDataEvt(new CheckDataListener(progressCancelable, activity));
		xDataLoader.loadData(1);
	}

	/**
	 * Listener for requestUpdateCheck responses. Shows either the
	 * "check error" dialog, the "update dialog" or the "latest version" dialog.
	 */
	private static final class CheckDataListener implements CtDataLoader.OnCtDataEvent {
		private final boolean progressCancelable;
		private final Activity activity;
		private final boolean showErrors = true;

		CheckDataListener(boolean progressCancelable, Activity activity) {
			this.progressCancelable = progressCancelable;
			this.activity = activity;
		}

		@Override
		public void onDataLoaded(CtDataLoader data) {
			// Overwrites the shared cache that showUpdateDialog consumes. A response without
			// "UPDATEINFO" is treated as already up to date.
			cachedUpdateInfo = (Map) data.dataMap.get("UPDATEINFO");
			if (cachedUpdateInfo != null) {
				showUpdateDialog(activity);
			}else if (showErrors) {
				showLatestVersionDialog(activity);
			}
		}
		@Override
		public void onDataCanceled() {
			// No-op. Cancelling aborts the check silently (no update dialog).
		}
		@Override
		public void onDataError(String error) {
			if (showErrors) {
				if (progressCancelable) {
					UserApp.showMessage(activity, UserApp.formatLocalString("ba_autoupdate_check_new_version_error_msg", "检测版本出错: %s",error));
				} else {
					// In the forced mode the stored minimum version is put into the message next
					// to the current version, and the dialog offers only retry or exit. tmpver
					// ends up holding the whole message text.
					String tmpver = UserApp.getApp().getConfigValue("APP_CONFIG.VERSION_CHECK.MINVER",null);
					tmpver = UserApp.formatLocalString("ba_autoupdate_check_new_version_error_but_force_update", "检测版本出错: %s\n\n提示：您目前使用的程序版本太旧，无法继续使用。如果现在不更新则程序将自动退出，您可以在下次启动时再进行更新。\n\n当前版本：%s\n要求最低版本：%s",
							error,UserApp.getVersionName(),tmpver);
					showCheckError(activity, tmpver);
				}
			}
		}
		@Override
		public void afterFetchData() {
		}
	}

	/**
	 * Callback registered by checkForUpdate while the background loader is still
	 * running; cleared when that load finishes.
	 */
	static CheckCallback pendingCheck = null;
	
	/**
	 * Update info from the latest version check, consumed by showUpdateDialog.
	 */
	static Map<String, Object> cachedUpdateInfo = null;
	
	/**
	 * 是否使用浏览器直接下载
	 */
	public static boolean directDownload = false;
	
	/**
	 * Show the update confirmation dialog with version info and download button
	 * for the cached update info.
	 * @param activity Main activity
	 */
	static void showUpdateDialog(final Activity activity){
		final Map updateInfo;
		// Reads and clears the cache in one step, so only the first caller shows this info and
		// later callers return early.
		if((updateInfo = cachedUpdateInfo)==null)return;
		cachedUpdateInfo = null;

		// Server-driven min-version threshold
		String minver = DateUtil.asString(updateInfo.get("MINVER"));
		// Stores the server's minimum version even when no dialog follows, so the next
		// checkForUpdate enforces it.
		UserApp.getApp().setConfigValue("APP_CONFIG.VERSION_CHECK.MINVER", minver);

		// Client-side sanity: if user's current version is NEWER than the
		// server's latest, don't prompt for downgrade
		String serverVer = DateUtil.asString(updateInfo.get("VERSIONSTR"));
		double dSvr = DateUtil.toDouble(serverVer);
		double dUser = DateUtil.toDouble(UserApp.getVersionName());
		// Example: server "2.0" and user "2.1" give 2.1 > 2.0, so it returns without prompting. If
		// the server version converts to 0 or less, the comparison is skipped and the dialog is
		// shown.
		if (dSvr > 0 && dUser > dSvr) return;

		String strMsg = UserApp.formatLocalString("ba_autoupdate_new_version_found_info", "当前版本：%s\n最新版本：%s\n\n%s",
                UserApp.getVersionName(), serverVer,
                DateUtil.asString(updateInfo.get("DESCRIB")));

		AlertDialog.Builder builder = UserApp.createAlertBuilder(activity);
		// Not cancelable, so the user must pick download or cancel, and cancel goes through the
		// minimum-version check in showTooOldDialog.
		builder.setCancelable(false);
		builder
		.setTitle(UserApp.getLocalString("ba_autoupdate_new_version_found_title", "发现新版本"))
		.setMessage(strMsg)
		.setPositiveButton(UserApp.getLocalString("ba_autoupdate_download_new_version", "下载新版本"),new DownloadClickListener(activity, updateInfo))
		.setNegativeButton(UserApp.getResString("ba_btn_cancel"), new TooOldClickListener(activity, updateInfo));
		UserApp.showDialog(builder.create());
	}
	
	private static final class DownloadClickListener implements DialogInterface.OnClickListener {
		private final Activity activity;
		private final Map updateInfo;
		DownloadClickListener(Activity activity, Map updateInfo) {
			this.activity = activity;
			this.updateInfo = updateInfo;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppUpdater.startDownload(activity, updateInfo);
		}
	}

	private static final class TooOldClickListener implements DialogInterface.OnClickListener {
		private final Activity activity;
		private final Map updateInfo;
		TooOldClickListener(Activity activity, Map updateInfo) {
			this.activity = activity;
			this.updateInfo = updateInfo;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppUpdater.showTooOldDialog(activity, updateInfo);
		}
	}

	static void startDownload(Activity activity, Map updateInfo) {
		// Only the exact string "wifi" downloads at once; any other network type first shows the
		// mobile-data warning.
		String type = ParamCodec.networkType(activity);
		if("wifi".equals(type)){
			DownloadTask.start(new DownloadTask(),activity, updateInfo);
		}else{
			AlertDialog.Builder builder = UserApp.createAlertBuilder(activity);
			builder.setCancelable(false);
			builder
			.setTitle(UserApp.getLocalString("ba_autoupdate_download_new_version", "下载新版本"))
			.setMessage(UserApp.getLocalString("ba_autoupdate_confirm_download_new_version_without_wifi", "警告：在手机数据网络下下载新版本将消耗手机数据流量，建议切换到WIFI网络进行下载。继续在手机数据网络下下载将会产生流量费用，是否仍要继续下载？"))
			.setPositiveButton(UserApp.getLocalString("ba_autoupdate_continue_download_without_wifi", "继续下载"),new MobileDownloadListener(activity, updateInfo))
			.setNegativeButton(UserApp.getResString("ba_btn_cancel"), new CancelUpdateListener(activity, updateInfo));
			UserApp.showDialog(builder.create());
		}
	}

	private static final class MobileDownloadListener implements DialogInterface.OnClickListener {
		private final Activity activity;
		private final Map updateInfo;
		MobileDownloadListener(Activity activity, Map updateInfo) {
			this.activity = activity;
			this.updateInfo = updateInfo;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DownloadTask.start(new DownloadTask(),activity, updateInfo);
		}
	}

	/**
	 * Declining the mobile-data download still passes through showTooOldDialog, so a version below
	 * the minimum is still told it must update.
	 */
	private static final class CancelUpdateListener implements DialogInterface.OnClickListener {
		private final Activity activity;
		private final Map updateInfo;
		CancelUpdateListener(Activity activity, Map updateInfo) {
			this.activity = activity;
			this.updateInfo = updateInfo;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppUpdater.showTooOldDialog(activity, updateInfo);
		}
	}
	
	/**
	 * 提示版本太低，不能使用，需要更新客户端
	 */
	static void showTooOldDialog(Activity ctx, Map map) {
		// A null or empty MINVER makes this method do nothing. Example: MINVER "3.0" with version
		// "2.9" shows the dialog, while version "3.0" is not below it and shows nothing.
		String minver = DateUtil.asString(map.get("MINVER"));
		if(minver!=null && minver.length()!=0){
			double dMinVer = DateUtil.toDouble(minver);
			double dVerStr = DateUtil.toDouble(UserApp.getVersionName());
			if(dVerStr<dMinVer){
				String strMsg = DateUtil.asString(map.get("DESCRIB"));
				String serverVer = DateUtil.asString(map.get("VERSIONSTR"));
				strMsg = UserApp.formatLocalString("ba_autoupdate_app_version_too_old_tip", "提示：您目前使用的程序版本太旧，无法继续使用。如果现在不更新则程序将自动退出，您可以在下次启动时再进行更新。\n\n当前版本：%s\n要求最低版本：%s\n最新版本：%s\n\n%s", UserApp.getVersionName(), minver, serverVer, strMsg);
				AlertDialog.Builder builder = UserApp.createAlertBuilder(ctx);
				builder
				.setTitle(UserApp.getLocalString("ba_autoupdate_check_new_version", "版本检测"))
				.setMessage(strMsg)
				.setCancelable(false)
				.setPositiveButton(UserApp.getLocalString("ba_autoupdate_download_new_version", "下载新版本"),new DownloadNowListener(ctx, map))
				.setNegativeButton(UserApp.getLocalString("ba_autoupdate_check_new_version_error_btn_exit_app", "退出程序"), new TooOldExitClickListener(ctx));
				UserApp.showDialog(builder.create());
			}
		}
	}

	private static final class DownloadNowListener implements DialogInterface.OnClickListener {
		private final Activity activity;
		private final Map updateInfo;
		DownloadNowListener(Activity activity, Map updateInfo) {
			this.activity = activity;
			this.updateInfo = updateInfo;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppUpdater.startDownload(activity, updateInfo);
		}
	}

	/**
	 * Shown after a check that returned no "UPDATEINFO"; its single button only dismisses the
	 * dialog.
	 */
	static void showLatestVersionDialog(Context ctx){
		AlertDialog.Builder builder = UserApp.createAlertBuilder(ctx);
		builder
		.setTitle(UserApp.getLocalString("ba_autoupdate_check_new_version", "版本检测"))
		.setMessage(UserApp.formatLocalString("ba_autoupdate_is_already_latest_version", "已经是最新版本(%s)，无需更新！",UserApp.getVersionName()))
		.setPositiveButton(UserApp.getResString("ba_btn_ok"),new DismissClickListener());
		UserApp.showDialog(builder.create());
	}

	/**
	 * Not cancelable, so the user must choose retry or exit; both listeners get ctx so they can
	 * act on the same activity.
	 */
	static void showCheckError(final Activity ctx, String msg){
		AlertDialog.Builder builder = UserApp.createAlertBuilder(ctx);
		builder
		.setTitle(UserApp.getLocalString("ba_autoupdate_check_new_version_error_title", "版本检测出错"))
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(UserApp.getLocalString("ba_autoupdate_check_new_version_error_btn_try_again", "再试一次"),new RetryCheckClickListener(ctx))
		.setNegativeButton(UserApp.getLocalString("ba_autoupdate_check_new_version_error_btn_exit_app", "退出程序"),new ExitAppClickListener(ctx));
		UserApp.showDialog(builder.create());
	}
	
	/**
	 * 文件下载任务
	 */
	final static class DownloadTask{
		Context context;
		// 进度条
		ProgressDialog progressDialog;
		// handler用来接收消息，更新UI
		Handler handler;
		// 文件存储
		File apkFile;
		// 下载更新文件的url
		String downloadUrl;
		// 下载更新文件的文件名
		String apkFileName;
		// 下载文件存放的目录名
		String downloadDirName;
		// 已经下载文件大小
		int downloadedBytes;
		// 文件总大小
		int totalBytes;
		// 取消下载标志
		boolean cancelled;
		public Thread downloadThread;

		DownloadTask(){
			// DownloadHandler uses Handler's no-argument constructor, which binds to the
			// constructing thread's Looper. A task must therefore be created on a Looper thread,
			// such as the UI thread, for the dialog updates to run there.
			handler = new DownloadHandler(this);
			downloadDirName = "netted_download";
			cancelled = false;
		}
		
		static final void cancel(DownloadTask task){
			task.cancelled = true;
		}
		
		/**
		 * Codes follow DownloadHandler: 0 set maximum, 1 set progress, 2 dismiss, 3 cancelled.
		 */
		public final void notifyHandler(int what){
			Message msg = new Message();
			msg.what = what;
			handler.sendMessage(msg);
		}

		/**
		 * 开始下载更新文件
		 * 
		 * @param updateInfo
		 *            更新文件信息
		 */
		static void start(final DownloadTask task,final Activity context, Map updateInfo) {
			boolean bNext = true;
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				UserApp.showMessage(context, UserApp.getLocalString("ba_autoupdate_sdcard_not_found", "SD卡不可用，检查是否存在SD卡。或者检查USB连接方式是否为磁盘驱动器方式。"));
				bNext = false;
			}else{
				File sdcardFile = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(sdcardFile.getPath());
				// 文件系统上每个块的大小
				long blockSize = statFs.getBlockSize();
				// 文件系统中当前可用的数据块个数
				long availableBlocks = statFs.getAvailableBlocks();
				// 可用空间大小
				long availableSize = blockSize * availableBlocks;
				Log.e("手机可用空间", availableSize+"");
				// The limit is 32*1024*1024 = 33,554,432 bytes, and exactly that much free space
				// also stops the download.
				if(availableSize<=32*1024*1024){
					UserApp.showMessage(context, UserApp.getLocalString("ba_autoupdate_insufficient_disk_space", "存贮空间不足，请卸载一些应用释放存贮空间！"));
					bNext = false;
				}
			}
			if(bNext){
				task.downloadUrl = DateUtil.asString(updateInfo.get("UPDATEURL"));
				// The browser path returns before context and progressDialog are set, so the
				// handler is never used for this task.
				if(directDownload){
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(task.downloadUrl)));
					return;
				}
				// The name is built from the app type and the current version name, e.g. type "X"
				// and "1.2" give "X_1.2.apk".
				task.apkFileName = UserApp.getAppType()+"_"+UserApp.getVersionName()+".apk";
				task.context = context;
				task.progressDialog = UserApp.createProgressDialog(context);
				task.progressDialog.setTitle(UserApp.getLocalString("ba_autoupdate_downloading_new_version_title", "正在下载"));
				task.progressDialog.setMessage(UserApp.getLocalString("ba_autoupdate_downloading_new_version_msg", "请稍等..."));
				task.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				DialogInterface.OnClickListener l = new DownloadDialogListener(task, context, updateInfo);
				task.progressDialog.setButton(UserApp.getLocalString("ba_autoupdate_downloading_new_version_btn_cancel", "取消下载"), l);
				task.cancelled = false;
				// The dialog stays cancelable; DownloadKeyListener turns the back key into a
				// download cancel.
				task.progressDialog.setCancelable(true);
				task.progressDialog.setOnKeyListener(new DownloadKeyListener(task));
				UserApp.showDialog(task.progressDialog);
				task.downloadThread = new DownloadThread(task,context);
				task.downloadThread.start();
			}
		}
	
		/**
		 * Dismisses the progress dialog if it is still showing, then opens task.apkFile with the
		 * package-archive MIME type. apkFile must already be set. FLAG_ACTIVITY_NEW_TASK is needed
		 * because the intent is started from the application context rather than an Activity.
		 */
		static void installApk(DownloadTask task, ProgressDialog dialog) {
			if (dialog != null && dialog.isShowing()) {
				UserApp.dismissDialog(dialog);
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(task.apkFile),
					"application/vnd.android.package-archive");
			UserApp.getApp().startActivity(i);
		}
	}

	/**
	 * Sizes are shown in KB using integer division. Example: totalBytes 5,242,880 sets max 5120,
	 * and downloadedBytes 1,048,576 sets progress 1024.
	 */
	static final class DownloadHandler extends Handler {
		private DownloadTask task;

		DownloadHandler(DownloadTask task) {
			this.task = task;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				task.progressDialog.setMax(task.totalBytes / 1024);
				break;
			case 1:
				task.progressDialog.setProgress(task.downloadedBytes / 1024);
				break;
			case 2:
				UserApp.dismissDialog(task.progressDialog);
				break;
			case 3:
				// A failed dismissal is only logged, so the cancel message below is still shown.
				try {
					if (task.progressDialog != null
							&& task.progressDialog.isShowing()) {
						UserApp.dismissDialog(task.progressDialog);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				UserApp.showMessage(task.context, UserApp.getLocalString("ba_autoupdate_downloading_new_version_canceled", "下载被取消，请及时更新最新版本！"));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private static final class DownloadDialogListener implements DialogInterface.OnClickListener {
		private DownloadTask task;
		private final Activity activity;
		private final Map updateInfo;
		DownloadDialogListener(DownloadTask task, Activity activity, Map updateInfo) {
			this.task = task;
			this.activity = activity;
			this.updateInfo = updateInfo;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Shows the too-old dialog first, then sets the cancel flag and posts code 3 to
			// dismiss the progress dialog and show the cancel notice.
			AppUpdater.showTooOldDialog(activity, updateInfo);
			DownloadTask.cancel(task);
			Message msg = new Message();
			msg.what = 3;
			task.handler.sendMessage(msg);
		}
	}

	private static final class DownloadKeyListener implements DialogInterface.OnKeyListener {
		private DownloadTask task;
		DownloadKeyListener(DownloadTask task) {
			this.task = task;
		}
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Acts only on ACTION_UP, so one back press cancels once. Returning false leaves the
			// key to the dialog's default handling, which also cancels the cancelable dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				DownloadTask.cancel(task);
				task.notifyHandler(3);
			}
			return false;
		}
	}
}
