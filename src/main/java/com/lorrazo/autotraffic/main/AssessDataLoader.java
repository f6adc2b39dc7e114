package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.ctact.CvDataLoader;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends an assessment; the reply's ACCESSNUM becomes the screen's accessNum before it is shown. */
final class AssessDataLoader extends CvDataLoader {
	final PingjiaActivity activity;

	AssessDataLoader(PingjiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void parseJsonData(JSONObject jdata) throws JSONException {
		super.parseJsonData(jdata);
		this.activity.accessNum = jdata.getString("ACCESSNUM");
	}
}
