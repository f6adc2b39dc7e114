package com.lorrazo.ba.ctact;

import java.util.HashMap;
import java.util.Map;

/** A loaded reply: its bands by name, and the server's result code. */
public abstract class CtDataLoader {
	public interface OnCtDataEvent {
		void onDataLoaded(CtDataLoader data);
		void onDataCanceled();
		void onDataError(String error);
		void afterFetchData();
	}

	public Map<String, Object> dataMap = new HashMap<String, Object>();
	public String resultCode;
}
