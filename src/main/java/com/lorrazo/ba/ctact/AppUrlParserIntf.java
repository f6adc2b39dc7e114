package com.lorrazo.ba.ctact;

import android.content.Context;

/** A handler of one kind of URL, registered with AppUrlManager. */
public interface AppUrlParserIntf {
	String getParserName();
	String getDescribe();
	String getSampleUrl();
	String getUrlProtocol();
	boolean isMyUrl(String url);
	boolean gotoUrl(Context ctx, String url);
}
