/*
 * Runs the automatic login as a data loader, with at most one live instance held in the static
 * instance field. start cancels any running login, creates a new loader from loginClass by
 * reflection and calls loadWithEvent. loadWithEvent runs init to gather the saved user name,
 * encrypted password or token, version and cache id, then loads. doGetCtNetJsonData builds the
 * signed login URL and tries the current server, then the backups, switching the saved address
 * when a backup or a server-sent address answers. parseJsonData checks the returned user info and
 * applies cache update records, and doCtResultProcess reports success and clears instance.
 */
package com.lorrazo.ba.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataLoader extends CvDataLoader {
	/**
	 * Must name LoginDataLoader or a subclass with an accessible no-argument constructor; a failed
	 * newInstance or cast surfaces from start as CtRuntimeException.
	 */
	public static Class<?> loginClass = LoginDataLoader.class;
	public String userName;
	protected String encryptedPassword, loginToken;
	protected String appVersion, channel;
	protected int lastCacheUpId = 0;
	/**
	 * Keeps only the first failure among the server attempts; start always makes a fresh instance,
	 * so each login begins with null.
	 */
	protected Throwable lastError = null;
	public static LoginDataLoader instance = null;

	public static boolean isRunning() {
		return instance != null;
	}

	public static void cancelLoading() {
		if (instance != null)
			instance.cancelDataLoading();
	}

	/**
	 * Cancelling first means an older loader stops before instance is overwritten by the new one.
	 */
	public static void start(CtDataLoader.OnCtDataEvent dexec) {
		cancelLoading();
		try {
			instance = (LoginDataLoader) loginClass.newInstance();
		} catch (Exception ex) {
			throw new CtRuntimeException(ex);
		}
		instance.loadWithEvent(dexec);
	}

	public final void loadWithEvent(CtDataLoader.OnCtDataEvent dexec) {
		init(null);
		setCtDataEvt(dexec);
		UserApp cm = UserApp.getApp();
		cm.getUserExtras().put("LOGGEDIN", "2");
		loadData(itemId);
	}

	@Override
	public void init(Context context) {
		// A null context falls back to the application object, and the cv id is always
		// UserApp.loginCvId.
		super.init(context == null ? UserApp.getApp() : context, UserApp.loginCvId);
		UserApp cm = UserApp.getApp();
		userName = cm.getUserName();
		String pass = cm.getSavedValue("PASSWORD");
		encryptedPassword = CryptoUtil.encrypt(pass);
		// The saved token is sent only when there is no usable password, that is, when encryption
		// gives null or the value decrypts to an empty string.
		loginToken = null;
		if (encryptedPassword == null
				|| CryptoUtil.decrypt(encryptedPassword).length() == 0)
			loginToken = cm.getSavedValue("LOGIN_TOKEN");
		appVersion = UserApp.getAppVersion();
		lastCacheUpId = DateUtil.IntUtil.toInt(cm.getPreference("lastCacheUpId", "0"));
		itemId = 1;
		this.cacheExpireTm = 0;
		showProgress = false;
		this.needVerifyCode = true;
		try {
			Context c = theCtx;
			ApplicationInfo appInfo = c.getPackageManager()
					.getApplicationInfo(c.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the manifest has no meta-data bundle, the NullPointerException is caught and
			// logged and channel stays null.
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			UserApp.log("Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		} catch (NullPointerException e) {
			UserApp.log("Failed to load meta-data, NullPointer: "
					+ e.getMessage());
		}
	}

	@Override
	public void doCtResultProcess(Object value) {
		super.doCtResultProcess(value);
		// Login success is signalled only for a non-error result that was not cancelled.
		if (!(value instanceof Throwable) && !this.queryCanceled) {
			if (dontUseAsyncTask)
				UserApp.getApp().getHandler().post(new LoginDoneTask());
			else
				UserApp.getApp().onLoginDone(true);
		}
		// Cleared only when this loader is still current, so an older loader that finishes late
		// does not clear a newer one.
		if (instance == this)
			instance = null;
	}

	@Override
	public JSONObject doGetCtNetJsonData() {
		String pageTxt = null;
		// i == -1 tries the current server, then the backup server list in order
		for (int i = -1; i <= 10; i++) {
			try {
				pageTxt = null;
				if (i == -1) {
					pageTxt = UserApp.getServerAddress();
				} else {
					String[] urls = UserApp.backupServerList.split("\n");
					// Up to 11 backup entries (i from 0 to 10) are read; a missing or empty entry
					// ends the loop.
					pageTxt = i < urls.length ? urls[i] : null;
				}
				if (pageTxt != null && pageTxt.length() == 0)
					pageTxt = null;
				if (pageTxt == null)
					break;
				if (pageTxt.startsWith("http://"))
					pageTxt = pageTxt.substring(7);
				if (pageTxt.startsWith("https://"))
					pageTxt = pageTxt.substring(8);
				if (pageTxt.endsWith("/")) {
					pageTxt = pageTxt.substring(0, pageTxt.length() - 1);
				}
				if (i >= 0) {
					// With a fixed server, no backup is tried; a backup equal to the current
					// address is skipped.
					if (UserApp.isServerFixed())
						break;
					String curUrl = UserApp.getServerAddress();
					if (pageTxt.equals(curUrl))
						continue;
					UserApp.log("原服务连接出错，尝试备用服务" + pageTxt);
				}
				String cvUrl = UserApp.cvUrlPath;
				String cvIdNum = Integer.toString(cvId);
				String curVer = appVersion;
				String userName = ParamCodec.encode(this.userName);
				String password = ParamCodec.encode(this.encryptedPassword);
				String lastUpId = Integer.toString(this.lastCacheUpId);
				String devinfoStr = ParamCodec.encode(UserApp.getDeviceInfo());
				String appType = UserApp.getAppType();
				String devidStr = UserApp.getApp().getAppDeviceId();
				StringBuilder urlPathBuf = new StringBuilder();
				urlPathBuf.append("http://").append(pageTxt).append("/")
						.append(cvUrl).append("&cvId=").append(cvIdNum)
						.append("&itemId=1&rememberMe=1&addparam=P_CURVER:")
						.append(curVer).append("&username=").append(userName)
						.append("&password=").append(password)
						.append("&encrypt=2&isAutoLogin=1")
						.append("&addparam=P_LASTUPID:").append(lastUpId)
						.append("&addparam=P_APPTYPE:").append(appType)
						.append("&addparam=P_DEVID:").append(devidStr)
						.append("&addparam=P_DEVINFO:")
						.append(devinfoStr)
						.append("&addparam=P_MARKET:").append(UserApp.getMarket())
						.append("&addparam=P_APPID:").append(UserApp.getAppId());
				// The token is added only when it is non-empty and not the literal text "null".
				if (loginToken != null && loginToken.length() > 0
						&& !"null".equals(loginToken)) {
					urlPathBuf.append("&token=").append(
							ParamCodec.encode(loginToken));
				}
				urlPathBuf.append("&tk=").append(
						Long.toString(System.currentTimeMillis()));
				// The verify code is computed over the full URL, including tk, so it must be
				// appended last.
				String queryTk = ParamCodec.makeVerifyCode(urlPathBuf.toString());
				String url = urlPathBuf.append("&verifyCode=").append(queryTk)
						.toString();

				queryingUrl = url;
				JSONObject jdata = ParamCodec.getJsonData("ctsys_cv",
						getCvCacheType(cvId), url, postParams, UserApp.getApp(), 0,
						4);
				if (jdata != null) {
					if (jdata.has("CT_NEW_SERVER_URL")) {
						String newUrl = jdata.getString("CT_NEW_SERVER_URL");
						UserApp.setServerAddress(newUrl);
						queryingUrl = url = UserApp.getServerUrl() + url.substring(url.indexOf('/', 7) + 1);
						jdata = ParamCodec.fetchJsonData("ctsys_cv",
								getCvCacheType(cvId), url, postParams,
								UserApp.getApp(), 0, 4);
						UserApp.log("已切换到新服务地址" + newUrl);
					} else if (i >= 0 && !pageTxt.equals(UserApp.getServerAddress())) {
						UserApp.setServerAddress(pageTxt);
						UserApp.log("原服务连接出错，已切换到备用服务" + pageTxt);
					}
				}
				// The first attempt that throws nothing returns here, even when jdata is null.
				return jdata;
			} catch (Throwable e) {
				if (lastError == null)
					lastError = e;
				// Stops retrying as soon as the network is unavailable, since the remaining
				// servers would fail the same way.
				if (!ParamCodec.isNetworkAvailable(theCtx))
					break;
			}
		}
		// Reached with no error only when no server address was tried at all.
		if (lastError == null)
			throw new RuntimeException(UserApp.getResString("ba_login_unknown_error",
					"自动登录出错：未知错误"));
		// A saved-password login that fails with a "login failed" message clears the
		// saved-password flag.
		if (UserApp.getApp().isPasswordSaved()) {
			String s = lastError.getMessage();
			if (s != null
					&& (s.contains("登录失败") || s.toLowerCase().contains(
							"login failed"))) {
				UserApp.getApp().setPasswordSaved(false);// 登录出错就取消记住密码标志
				UserApp.getApp().saveSettings();
			}
		}
		if (lastError instanceof RuntimeException)
			throw (RuntimeException) lastError;
		else
			throw new RuntimeException(lastError);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parseJsonData(JSONObject jdata) throws JSONException {
		super.parseJsonData(jdata);
		// USERINFO and a non-empty USERNAME are required; either missing throws.
		Map<String, String> user = (Map<String, String>) dataMap.get("USERINFO");
		if (user == null)
			throw new CtRuntimeException(UserApp.getResString(
					"ba_login_get_user_info_failed", "获取用户信息失败"));
		userName = user.get("USERNAME");
		if (userName == null || userName.length() == 0)
			throw new CtRuntimeException(UserApp.getResString(
					"ba_login_get_user_info_failed", "获取用户信息失败"));
		UserApp cm = UserApp.getApp();
		Map<String, Object> dextra = cm.getUserExtras();
		// User info is kept only when SAVEPWD is "1" and the account is neither guest nor wae.
		if ("1".equals(dextra.get("SAVEPWD")) && !"guest".equals(userName)
				&& !"wae".equals(userName)) {
			dextra.putAll(user);
			UserApp.getApp().setPasswordSaved(true);
			UserApp.getApp().saveSettings();
		}
		LoginLoader.applyCacheUpRecords((List) dataMap
				.get("CACHEUPREC"));
	}
}
