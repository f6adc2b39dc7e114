/*
 * Builds and runs the login request and applies its reply. The static login entry creates a loader
 * from loginClass, resets stored user params, fills in the name, encrypted password and token,
 * then starts loadData. getDataUrl assembles the signed request URL. Once the base loader has
 * filled dataMap, parseJsonData merges USERINFO into the user params, stores or blanks the
 * password, marks the user logged in and drops caches named by CACHEUPREC records.
 * doCtResultProcess then clears the login-pending flag.
 */
package com.lorrazo.ba.login;

import android.app.Activity;
import android.content.Context;

import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLoader extends CvDataLoader {
	public String userName;
	public boolean savePassword = true;
	/**
	 * encodedPassword is the password as sent in the request; login sets it to the encoded form of
	 * the encrypted input.
	 */
	protected String encodedPassword,curVer,loginToken;
	/**
	 * Highest cache-update record id already applied, read from preferences and sent as
	 * P_LASTUPID.
	 */
	protected int lastCacheUpId = 0; 
	/**
	 * login instantiates this class reflectively, so assigning a subclass with a public no-arg
	 * constructor changes which loader runs.
	 */
	public static Class<?> loginClass = LoginLoader.class;
	
	public LoginLoader() {
	}
	@Override
	public void init(Context context) {
		// A null context falls back to the application instance.
		super.init(context == null ? UserApp.getInstance() : context, UserApp.loginCvId);
		this.userName = UserApp.getInstance().getUserName();
		this.encodedPassword = CryptoUtil.encode(UserApp.getInstance().getUserParam("PASSWORD"));
		this.savePassword = "1".equals(UserApp.getInstance().getUserParam("SAVEPWD"));
		this.curVer = UserApp.getCurVersion();
		this.lastCacheUpId = DateUtil.IntUtil.toInt(UserApp.getInstance().getPreference("lastCacheUpId", "0"));
		this.itemId = 1;
		this.cacheExpireTm = 0L;
		this.needVerifyCode = true;
	}
	@Override
	public String getDataUrl() {
		String dataUrl = UserApp.getServerUrl() + UserApp.loginPath
			+ "&cvId=" + Integer.toString(cvId) + "&itemId=1&rememberMe=1"
			+ "&addparam=P_CURVER:" + UserApp.getCurVersion()
			+ "&username=" + ParamCodec.urlEncode(this.userName)
			+ "&password=" + ParamCodec.urlEncode(encodedPassword)
			+ "&encrypt=2"
			+ "&isAutoLogin=0"
			+ "&addparam=P_LASTUPID:" + Integer.toString(lastCacheUpId)
			+ "&addparam=P_DEVID:" + UserApp.getInstance().getAppDeviceId()
			+ "&addparam=P_DEVINFO:" + ParamCodec.urlEncode(UserApp.getDeviceInfo())
			+ "&addparam=P_APPTYPE:" + UserApp.getAppType()
			+ "&addparam=P_MARKET:" + UserApp.getMarket()
    	    + "&addparam=P_APPID:" + UserApp.getAppId()
			+ "&token=" + ParamCodec.urlEncode(this.loginToken);
		// The timestamp is appended before the verify code is made, so the code covers it and each
		// request URL differs.
		dataUrl += "&tk=" + Long.toString(System.currentTimeMillis());
		// The verify code is computed over the whole URL built so far, so any parameter appended
		// after it would fall outside it.
		String verifyCode = ParamCodec.makeVerifyCode(dataUrl);
		return dataUrl + "&verifyCode=" + verifyCode;
	}
	// 统一的UI登陆入口，负责实际登陆任务启动
	public static void login(Activity ctx, String username, String pwd, String loginToken, CtDataLoader.OnCtDataEvent evt) {
		// Stops any login load still in progress before a new one starts.
		LoginDataLoader.cancelLoading();
		LoginLoader ld;
		try {
	    	ld = (LoginLoader)loginClass.newInstance();
		} catch (Exception e) {
			throw new CtRuntimeException(e);
		}
		// init reads the stored user values first; the params are then cleared and saved, and the
		// fields init set are overwritten with the caller's arguments.
		ld.init(ctx);
		UserApp.getInstance().clearUserParams();
		UserApp.getInstance().saveUserParams();
		ld.userName = username;
		ld.loginToken = loginToken;
		try {
			// Any encryption failure prints its stack trace and becomes a CtRuntimeException with
			// a fixed message, so no request is sent.
			ld.encodedPassword = CryptoUtil.encode(CryptoUtil.encrypt(pwd));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CtRuntimeException("信息加密失败");
		}
		// An explicit login always saves the password, whatever SAVEPWD held before.
		ld.savePassword = true;
		ld.setCtDataEvt(evt);
		ld.loadingMessage = UserApp.getResString("ba_logging_in", "正在登录...");
		ld.loadData(ld.itemId);
	}
	@Override
	public void parseJsonData(JSONObject jso) throws JSONException {
		super.parseJsonData(jso);
		Map<String,Object> userInfo = (Map<String,Object>) this.dataMap.get("USERINFO");
		// A missing USERINFO, or an empty or null USERNAME below, throws before anything is merged
		// or saved, so the user is not marked logged in.
		if (userInfo == null)
			throw new CtRuntimeException(UserApp.getResString("ba_login_get_user_info_failed", "获取用户信息失败"));
		this.userName = (String)userInfo.get("USERNAME");
		if (this.userName == null || this.userName.length() == 0)
			throw new CtRuntimeException(UserApp.getResString("ba_login_get_user_info_failed", "获取用户信息失败"));
		// apply user info
		Map<String,Object> params = UserApp.getInstance().getUserParams();
		// Server values overwrite any existing params with the same keys.
		params.putAll(userInfo);
		// handle password
		if (this.savePassword) {
			params.put("PASSWORD", this.encodedPassword);
			params.put("SAVEPWD", "1");
			// A null or empty token leaves LOGIN_TOKEN untouched.
			if (this.loginToken != null && this.loginToken.length() > 0)
				params.put("LOGIN_TOKEN", this.loginToken);
		} else {
			params.put("PASSWORD", "");
			params.put("SAVEPWD", "0");
			params.put("LOGIN_TOKEN", "");
		}
		UserApp.getInstance().setLoggedIn(true);
		UserApp.getInstance().saveUserParams();
		// handle cache uprecs
		List<Map<String,Object>> cacheUpRecs = (List<Map<String,Object>>)this.dataMap.get("CACHEUPREC");
		applyCacheUpRecords(cacheUpRecs);
		UserApp.getInstance().setPreference("lastUserName", this.userName);
	}
	public static void applyCacheUpRecords(List<Map<String,Object>> cacheUpRecs) {
		// Each record names a cache to drop by UPTYPE: CV and CVT remove by UPITEMID, and TABLE
		// clears a sqldb database. Records of other types are skipped but still count toward the
		// highest id.
		if (cacheUpRecs == null || cacheUpRecs.size() == 0)
			return;
		// Every record is applied whatever its id; the stored id only moves forward. Stored 12
		// with records 10 and 15 applies both and saves 15; records 3 and 7 are applied and 12
		// stays.
		int lastCacheUpId = DateUtil.IntUtil.toInt(UserApp.getInstance().getPreference("lastCacheUpId", "0"));
		int recId, maxRecId = 0;
		int upItemId;
		String upType, upTable,param1, param2, dbName;
		for (Map<String, Object> rec : cacheUpRecs) {
			recId = DateUtil.IntUtil.toInt(rec.get("ID"));
			upType = DateUtil.toStr(rec.get("UPTYPE"));
			upItemId = DateUtil.IntUtil.toInt(rec.get("UPITEMID"));
			upTable = DateUtil.toStr(rec.get("UPTABLE"));
			param1 = DateUtil.toStr(rec.get("PARAM1"));
			param2 = DateUtil.toStr(rec.get("PARAM2"));
			if (recId > maxRecId)
				maxRecId = recId;
			if ("CV".equals(upType))
				CvDataLoader.removeCacheOfCvId(upItemId);
			else if ("CVT".equals(upType))
				CvtDataLoader.removeCacheOfCvtId(upItemId);
			else if ("TABLE".equals(upType)) {
				// UPTABLE wins over PARAM1; if both are empty the TABLE record does nothing.
				dbName = null;
				if (upTable != null && upTable.length() > 0)
					dbName = upTable;
				else if (param1 != null && param1.length() > 0)
					dbName = param1;
				if (dbName != null && dbName.length() > 0) {
					// Only the exact PARAM2 value "droptable=YES" adds the drop flag; anything
					// else plain-clears.
					if ("droptable=YES".equals(param2))
						UserApp.getInstance().execUrl("sqldb://" + dbName + "/clear?droptable=YES");
					else
						UserApp.getInstance().execUrl("sqldb://" + dbName + "/clear");
				} 
			}
		}
		if (maxRecId > lastCacheUpId) {
			UserApp.getInstance().setPreference("lastCacheUpId", Integer.toString(maxRecId));
		}
	}
	@Override
	public void doCtResultProcess(Object result) {
		super.doCtResultProcess(result);
		// The pending flag is cleared only after the base result processing has run.
		UserApp.getInstance().setLoginPending(false);
	}
}
