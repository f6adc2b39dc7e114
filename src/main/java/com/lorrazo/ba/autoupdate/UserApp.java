package com.lorrazo.ba.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.util.CryptoUtil;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

/**
 * The application base: settings (the shipped app_settings file under stored overrides),
 * preferences, the saved user params, an in-memory data store, login state and the helpers
 * that the screens share.
 */
public class UserApp extends Application {
	private static UserApp app;
	/**
	 * Set by release and cleared by onCreate and by register, so a screen resuming after release
	 * makes the app count as open again.
	 */
	private static boolean appClosing = false;
	/**
	 * Copied from the settings once, in onCreate; later putSetting calls do not change them.
	 */
	public static int ctServer, loginCvId;
	public static String cvUrlPath, loginPath, logoutPath, backupServerList;

	private final Properties defaults = new Properties();
	private SharedPreferences settings, prefs, userPrefs;
	private Map<String, Object> userParams;
	/**
	 * Kept in memory only; nothing here is saved.
	 */
	private final Map<String, Object> dataStore = new HashMap<String, Object>();
	private final List<Activity> activities = new ArrayList<Activity>();
	private Handler handler;
	private boolean loginPending = false;

	public static UserApp getApp() { return app; }
	public static UserApp getInstance() { return app; }
	public static UserApp instance() { return app; }

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		appClosing = false;
		// Bound to the main looper, so posted work runs on the UI thread whichever thread posts
		// it.
		handler = new Handler(Looper.getMainLooper());
		settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		userPrefs = getSharedPreferences("user_params", MODE_PRIVATE);
		try {
			// Without the raw resource, getIdentifier gives 0 and opening fails. Settings then
			// come only from stored values and callers' defaults.
			int id = getResources().getIdentifier("app_settings", "raw", getPackageName());
			InputStreamReader in = new InputStreamReader(getResources().openRawResource(id), "UTF-8");
			defaults.load(in);
			in.close();
		} catch (Exception e) {
			log("settings not loaded: " + e);
		}
		ctServer = DateUtil.toInt(getSetting("ctServer"), 0);
		loginCvId = DateUtil.toInt(getSetting("loginCvId"), 0);
		cvUrlPath = getSetting("cvUrlPath", "");
		loginPath = getSetting("loginPath", "");
		logoutPath = getSetting("logoutPath", "");
		backupServerList = getSetting("backupServerList", "");
		loadUserParams();
		AppUrlManager.registerParser(new AppUpdater.AutoUpdateUrlParser());
		// Run last, so the URL is handled with settings, static values and user params already
		// loaded.
		execUrl("app://auto_login/");
	}

	// ---- settings, config values and preferences ----
	public String getSetting(String key) {
		return getSetting(key, null);
	}

	public String getSetting(String key, String def) {
		// A stored key wins even with empty text: a stored "" hides the shipped default.
		if (settings.contains(key))
			return settings.getString(key, def);
		return defaults.getProperty(key, def);
	}

	/** A null value drops the stored setting, so the shipped default shows again. */
	public void putSetting(String key, Object value) {
		// commit writes synchronously, so the change is stored when this returns.
		if (value == null)
			settings.edit().remove(key).commit();
		else
			settings.edit().putString(key, value.toString()).commit();
	}

	public String getConfigValue(String key, String def) { return getSetting(key, def); }
	public void setConfigValue(String key, String value) { putSetting(key, value); }

	/** A setting as an Integer when it is a whole number, else as its text. */
	public Object getValue(String key) {
		// " 12 " gives Integer 12 and "abc" stays text. A missing key gives null, because the
		// failed trim is caught.
		String s = getSetting(key);
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return s;
		}
	}

	public String getPreference(String key, String def) { return prefs.getString(key, def); }
	public void setPreference(String key, String value) { prefs.edit().putString(key, value).commit(); }

	/**
	 * Saves only the user params; settings and preferences are committed on each change.
	 */
	public void saveSettings() {
		saveUserParams();
	}

	public static String getServerAddress() { return app.getSetting("serverAddress", ""); }
	public static void setServerAddress(String address) { app.putSetting("serverAddress", address); }
	/**
	 * Only the text "1" counts as fixed.
	 */
	public static boolean isServerFixed() { return "1".equals(app.getSetting("serverFixed")); }
	public static String getServerUrl() { return "http://" + getServerAddress() + "/"; }
	public static String getAppType() { return app.getSetting("appType", ""); }
	public static String getAppId() { return app.getSetting("appId", ""); }
	public static String getMarket() { return app.getSetting("market", ""); }
	public String getCityName() { return getSetting("cityName", ""); }
	public String getCityCode() { return getSetting("cityCode", ""); }

	public static String getVersionName() {
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// "0" is returned when the package info cannot be read.
			return "0";
		}
	}
	public static String getAppVersion() { return getVersionName(); }
	public static String getCurVersion() { return getVersionName(); }

	/** Made once, on the first call; the start's login thread and the main screen may both ask. */
	public synchronized String getAppDeviceId() {
		// Stored in app_prefs as a dashless UUID of 32 hex characters, so it stays the same across
		// launches until the app's data is cleared.
		String id = getPreference("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			setPreference("deviceId", id);
		}
		return id;
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + "," + Build.MODEL + ",Android " + Build.VERSION.RELEASE;
	}

	// ---- user params (saved) and the data store ----
	private void loadUserParams() {
		// Every value comes back as text, so numbers saved earlier return as strings. Unreadable
		// stored JSON leaves the map empty or partly filled.
		userParams = new HashMap<String, Object>();
		try {
			JSONObject jo = new JSONObject(userPrefs.getString("params", "{}"));
			for (Iterator<String> it = jo.keys(); it.hasNext();) {
				String k = it.next();
				userParams.put(k, jo.getString(k));
			}
		} catch (Exception e) {
			log("user params not loaded: " + e);
		}
	}

	/**
	 * Both getters return the live map, so changes made through it are what saveUserParams writes.
	 */
	public Map<String, Object> getUserParams() { return userParams; }
	public Map<String, Object> getUserExtras() { return userParams; }

	public String getUserParam(String key) {
		Object v = userParams.get(key);
		return v == null ? null : v.toString();
	}

	/** The saved PASSWORD is kept encrypted; this gives it back in plain text. */
	public String getSavedValue(String key) {
		String v = getUserParam(key);
		return "PASSWORD".equals(key) ? CryptoUtil.decrypt(v) : v;
	}

	/**
	 * Clears memory only; the stored copy stays until saveUserParams overwrites it.
	 */
	public void clearUserParams() { userParams.clear(); }

	public void saveUserParams() {
		// Writes the whole map, replacing whatever was saved before.
		userPrefs.edit().putString("params", new JSONObject(userParams).toString()).commit();
	}

	public String getUserName() {
		String s = getUserParam("USERNAME");
		return s == null ? "" : s;
	}
	public String userId() { return getUserParam("USERID"); }
	public boolean isPasswordSaved() { return "1".equals(getUserParam("SAVEPWD")); }
	/**
	 * Like setLoggedIn, this changes memory only, and saveUserParams persists it.
	 */
	public void setPasswordSaved(boolean saved) { userParams.put("SAVEPWD", saved ? "1" : "0"); }

	public void putData(String key, Object value) { dataStore.put(key, value); }
	public Object getCachedData(String key) { return dataStore.get(key); }

	// ---- login state ----
	public void setLoggedIn(boolean loggedIn) { userParams.put("LOGGEDIN", loggedIn ? "1" : "0"); }
	public void setLoginPending(boolean pending) { loginPending = pending; }

	/**
	 * Ends a login attempt by recording the outcome and clearing the pending flag; nothing is
	 * saved.
	 */
	public void onLoginDone(boolean ok) {
		setLoggedIn(ok);
		setLoginPending(false);
	}

	/**
	 * Only clears the pending flag; LOGGEDIN stays until finishLogout sets it to 0 and saves.
	 */
	public void prepareLogout() { loginPending = false; }

	public void finishLogout() {
		setLoggedIn(false);
		saveUserParams();
	}

	public static boolean isAppClosing() { return appClosing; }

	public void release() {
		appClosing = true;
		// Forgets the registered screens without finishing them; a later register clears the
		// closing flag.
		activities.clear();
	}

	public static boolean isCancelResult(Object result) {
		// ParamCodec.fetchJsonData throws CancellationException for a cancelled request, and this
		// check tells such a result apart.
		return result instanceof CancellationException;
	}

	// ---- activities ----
	public void register(Activity act) {
		appClosing = false;
		// The contains check keeps a screen listed only once, however often it resumes.
		if (!activities.contains(act))
			activities.add(act);
	}
	public void unregister(Activity act) { activities.remove(act); }
	public void onActivityResume(Activity act) { register(act); }
	/**
	 * Pause and stop both unregister, and the second removal changes nothing.
	 */
	public void onActivityPause(Activity act) { unregister(act); }
	public void onActivityStop(Activity act) { unregister(act); }

	public Handler getHandler() { return handler; }

	// ---- URLs ----
	public static boolean openAct(Activity act, View view, String url) { return AppUrlManager.gotoURL(act, view, url); }
	public static boolean openUrl(Activity act, View view, String url) { return AppUrlManager.gotoURL(act, view, url); }
	public static boolean openAppUrl(Activity act, String url) { return AppUrlManager.gotoURL(act, null, url); }
	/**
	 * Uses the application as the context with no view, for URLs run outside any screen.
	 */
	public boolean execUrl(String url) { return AppUrlManager.gotoURL(this, null, url); }

	/** The server's JSON reply to a URL, from the cache when it is younger than cacheExpireTm. */
	public Object loadUrlData(String url, long cacheExpireTm) {
		// Uses the ctsys_cv cache database with no cache type, a GET and a single try. Failures
		// and cancels come out as exceptions from ParamCodec.
		return ParamCodec.getJsonData("ctsys_cv", null, url, null, this, cacheExpireTm, 1);
	}

	// ---- strings by resource name ----
	public static String getResString(String name) { return getResString(name, null); }

	public static String getResString(String name, String def) {
		int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
		// getIdentifier gives 0 when no string has that name, so def is used. formatResString with
		// def "下载出错: %s" and the argument "timeout" then gives "下载出错: timeout".
		return id == 0 ? def : app.getString(id);
	}
	public static String getLocalString(String name, String def) { return getResString(name, def); }

	public static String formatResString(String name, String def, Object... args) {
		return String.format(getResString(name, def), args);
	}
	public static String formatLocalString(String name, String def, Object... args) { return formatResString(name, def, args); }

	// ---- dialogs, messages, toasts ----
	public static AlertDialog.Builder createAlertBuilder(Context ctx) { return new AlertDialog.Builder(ctx); }
	public static AlertDialog.Builder createDialogBuilder(Context ctx) { return createAlertBuilder(ctx); }
	public static ProgressDialog createProgressDialog(Context ctx) { return new ProgressDialog(ctx); }

	public static void showDialog(Dialog dialog) {
		// A failure to show, such as a dialog whose window is gone, is logged and not passed on.
		try {
			dialog.show();
		} catch (Exception e) {
			log("dialog not shown: " + e);
		}
	}

	public static void dismissDialog(DialogInterface dialog) {
		// A null dialog is ignored, and dismiss failures are only logged.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				log("dialog not dismissed: " + e);
			}
		}
	}

	public static void showMessage(Context ctx, String msg) {
		showMessage(ctx, getResString("ba_msg_title", "提示"), msg, true);
	}

	public static void showMessage(Context ctx, String title, String msg, boolean cancelable) {
		// The OK button has no listener, so pressing it only closes the dialog, as AlertDialog
		// buttons do.
		showDialog(createAlertBuilder(ctx).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(getResString("ba_btn_ok"), null).create());
	}

	public static void showAlert(Context ctx, String title, String msg) { showMessage(ctx, title, msg, true); }
	public static void showError(Context ctx, String msg) { showMessage(ctx, getResString("ba_error_title", "错误"), msg, true); }
	public static void showToast(String msg) { showToast(app, msg); }
	public static void showToast(Context ctx, String msg) { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show(); }

	/**
	 * Logged at info level under the tag UserApp.
	 */
	public static void log(String msg) { Log.i("UserApp", msg); }
}
