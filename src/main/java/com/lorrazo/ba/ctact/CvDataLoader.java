/*
 * Fetches one server view and turns its JSON reply into plain maps, lists and strings. A caller
 * sets cvId, itemId, ctAction, extraParams, postParams and the listener, then calls loadData.
 * loadData shows the optional dialog and runs fetch either inline or in an AsyncTask;
 * doCtResultProcess then reports the outcome on the UI thread. fetch returns the reply or the
 * Throwable it caught, so a failure reaches the UI thread as a value. Cancelling the dialog sets
 * queryCanceled and cancels the request for queryingUrl, and the outcome is then reported as
 * canceled.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a view (cvId, itemId) of the app's server in the background, with a progress dialog when
 * asked, and parses its reply into dataMap: each array band a list of maps, each object a map.
 */
public class CvDataLoader extends CtDataLoader {
	public Context theCtx;
	/**
	 * Only itemId has a starting value, 1; cvId starts at 0 until init or the caller sets it.
	 */
	public int cvId, itemId = 1;
	public String ctAction, extraParams, postParams, queryingUrl;
	public String loadingTitle, loadingMessage;
	public boolean showProgress = true, progressCancelable = true;
	public boolean needVerifyCode = false, dontUseAsyncTask = false;
	/**
	 * Cleared by each loadData and set by cancelDataLoading; once set, even a reply that loaded is
	 * reported as canceled.
	 */
	public volatile boolean queryCanceled = false;
	/** How long a cached reply stays valid, in ms; 0 reads no cache. */
	public long cacheExpireTm = 0;
	protected ProgressDialog progressDialog;
	private OnCtDataEvent ctDataEvt;

	public void init(Context context) {
		theCtx = context;
	}

	public void init(Context context, int cvId) {
		theCtx = context;
		this.cvId = cvId;
	}

	public void setCtDataEvt(OnCtDataEvent evt) {
		ctDataEvt = evt;
	}

	/**
	 * cvId 12 gives "CV12"; removeCacheOfCvId removes under the same name, so it clears what
	 * getCacheType here stores.
	 */
	public static String getCvCacheType(int cvId) {
		return "CV" + cvId;
	}

	public static void removeCacheOfCvId(int cvId) {
		ParamCodec.removeCache(UserApp.getApp(), "ctsys_cv", getCvCacheType(cvId));
	}

	protected String getCacheType() {
		return getCvCacheType(cvId);
	}

	public String getDataUrl() {
		// With cvId 12 and itemId 1 the URL ends in "&cvId=12&itemId=1".
		String url = UserApp.getServerUrl() + UserApp.cvUrlPath + "&cvId=" + cvId + "&itemId=" + itemId;
		if (ctAction != null && ctAction.length() > 0)
			url += "&ctAction=" + ctAction;
		if (extraParams != null && extraParams.length() > 0)
			url += CtActEnvHelper.checkSpecValueEx(theCtx, extraParams, this, null, true);
		// tk goes on before the verify code is made, so the code covers the whole URL including
		// the timestamp.
		if (needVerifyCode) {
			url += "&tk=" + System.currentTimeMillis();
			url += "&verifyCode=" + ParamCodec.makeVerifyCode(url);
		}
		return url;
	}

	public JSONObject doGetCtNetJsonData() {
		queryingUrl = getDataUrl();
		return ParamCodec.getJsonData("ctsys_cv", getCacheType(), queryingUrl, postParams, theCtx, cacheExpireTm, 1);
	}

	public void parseJsonData(JSONObject jdata) throws JSONException {
		// dataMap is replaced, not merged: {"rows":[{"n":1}]} becomes rows -> a list of one map
		// with n -> "1".
		dataMap = toMap(jdata);
		// resultCode stays null when the reply has none.
		resultCode = jdata.optString("resultCode", null);
	}

	private static Object toValue(Object v) throws JSONException {
		if (v instanceof JSONObject)
			return toMap((JSONObject) v);
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++)
				list.add(toValue(a.get(i)));
			return list;
		}
		// Numbers and booleans become their strings, and JSON null becomes Java null.
		return v == JSONObject.NULL ? null : v.toString();
	}

	private static Map<String, Object> toMap(JSONObject jo) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> it = jo.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, toValue(jo.get(k)));
		}
		return map;
	}

	public Map<String, Object> getCurrentDataMap() {
		return dataMap;
	}

	/** Fills dataMap from a cached reply younger than cacheExpireTm; false when there is none. */
	public boolean tryLoadFromCache() {
		// A reply that fails to parse also counts as no cache and returns false.
		JSONObject jo = ParamCodec.getCachedJson(theCtx, "ctsys_cv", getDataUrl(), cacheExpireTm);
		if (jo == null)
			return false;
		try {
			parseJsonData(jo);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void loadData() {
		loadData(itemId);
	}

	public void loadData(int itemId) {
		// Stored first because getDataUrl reads itemId while the load runs.
		this.itemId = itemId;
		queryCanceled = false;
		// The dialog is only shown with an Activity context; otherwise the load runs without one.
		if (showProgress && theCtx instanceof Activity) {
			progressDialog = UserApp.createProgressDialog(theCtx);
			if (loadingTitle != null)
				progressDialog.setTitle(loadingTitle);
			progressDialog.setMessage(loadingMessage != null ? loadingMessage : UserApp.getResString("ba_loading", "正在加载..."));
			progressDialog.setCancelable(progressCancelable);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			UserApp.showDialog(progressDialog);
		}
		// With dontUseAsyncTask the network call and the listener both run on the calling thread
		// before loadData returns.
		if (dontUseAsyncTask)
			doCtResultProcess(fetch());
		else
			new LoadTask(this).execute();
	}

	/**
	 * Every failure, an Error as well, is returned instead of thrown, so doCtResultProcess can
	 * tell the error apart from a reply.
	 */
	final Object fetch() {
		try {
			JSONObject jo = doGetCtNetJsonData();
			parseJsonData(jo);
			return jo;
		} catch (Throwable e) {
			return e;
		}
	}

	public void cancelDataLoading() {
		queryCanceled = true;
		// queryingUrl is set when doGetCtNetJsonData runs, so before any fetch there is no URL to
		// cancel.
		ParamCodec.cancelRequest(queryingUrl);
	}

	/** On the UI thread: the progress dialog goes, then the listener hears the outcome. */
	public void doCtResultProcess(Object value) {
		// The dialog is closed even when no listener is set.
		UserApp.dismissDialog(progressDialog);
		progressDialog = null;
		if (ctDataEvt == null)
			return;
		ctDataEvt.afterFetchData();
		// A canceled load is checked first, so it reports canceled even when the fetch also
		// failed.
		if (queryCanceled || UserApp.isCancelResult(value))
			ctDataEvt.onDataCanceled();
		else if (value instanceof Throwable)
			ctDataEvt.onDataError(((Throwable) value).getMessage());
		else
			ctDataEvt.onDataLoaded(this);
	}

	private static final class LoadTask extends AsyncTask<Void, Void, Object> {
		private final CvDataLoader loader;

		LoadTask(CvDataLoader loader) {
			this.loader = loader;
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Runs on the worker thread; onPostExecute then hands the value to doCtResultProcess
			// on the UI thread.
			return loader.fetch();
		}

		@Override
		protected void onPostExecute(Object result) {
			loader.doCtResultProcess(result);
		}
	}

	private static final class ProgressCancelListener implements DialogInterface.OnCancelListener {
		private final CvDataLoader loader;

		ProgressCancelListener(CvDataLoader loader) {
			this.loader = loader;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			loader.cancelDataLoading();
		}
	}
}
