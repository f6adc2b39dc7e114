/*
 * Collects stat records in one static list that addEventRecord fills and send drains; a batch that
 * fails to send is put back so that a later send retries it.
 */
package com.lorrazo.jsbusstat;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Keeps the stat records (type, value, time) until the server's stat view has taken them. */
public final class StatRecorder {
	/**
	 * Shared by every thread; each access locks on the list itself.
	 */
	private static final List<JSONObject> records = new ArrayList<JSONObject>();

	public static void addEventRecord(StatService service, String type, String value) {
		try {
			// If building the JSON throws, the record is dropped and only the stack trace is
			// printed.
			JSONObject rec = new JSONObject().put("TYPE", type).put("VALUE", value).put("TIME", System.currentTimeMillis());
			synchronized (records) {
				records.add(rec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<JSONObject> getRecords() {
		synchronized (records) {
			// Returns a copy, so callers can iterate without holding the lock.
			return new ArrayList<JSONObject>(records);
		}
	}

	/** Sends the kept records once: they are dropped, and put back when the server doesn't take them. */
	static void send(StatService service) {
		List<JSONObject> batch = getRecords();
		synchronized (records) {
			// Records added after the snapshot stay in the list for the next send.
			records.removeAll(batch);
		}
		// An empty batch sends no request.
		if (batch.isEmpty())
			return;
		CvDataLoader loader = service.newLoader("REC", new SentListener(batch));
		// The whole batch goes as one JSON array, encoded into the P_RECORDS parameter.
		loader.extraParams += "&addparam=P_RECORDS:" + ParamCodec.encode(new JSONArray(batch).toString());
		loader.loadData();
	}

	private static final class SentListener implements CtDataLoader.OnCtDataEvent {
		private final List<JSONObject> batch;

		SentListener(List<JSONObject> batch) {
			this.batch = batch;
		}

		public void onDataLoaded(CtDataLoader loader) {
			// Any result code other than "0" counts as a failure and puts the batch back.
			if (!"0".equals(loader.resultCode))
				onDataCanceled();
		}

		public void onDataCanceled() {
			synchronized (records) {
				// Put back at the front, so older records stay ahead of those added since.
				records.addAll(0, batch);
			}
		}

		public void onDataError(String error) {
			onDataCanceled();
		}

		public void afterFetchData() {
		}
	}
}
