package com.lorrazo.ba.ctact;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;

/** Loads a table view (cvtId) of the app's server; its replies are cached apart from the views'. */
public class CvtDataLoader extends CvDataLoader {
	public static String getCvtCacheType(int cvtId) {
		return "CVT" + cvtId;
	}

	public static void removeCacheOfCvtId(int cvtId) {
		ParamCodec.removeCache(UserApp.getApp(), "ctsys_cv", getCvtCacheType(cvtId));
	}

	@Override
	protected String getCacheType() {
		return getCvtCacheType(cvId);
	}

}
