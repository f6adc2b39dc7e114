package com.lorrazo.ba.lib_loader;

import android.app.Activity;

import com.lorrazo.jsbusstat.StatService;

/** Joins the statistics to the main screen: registers on create, sends the records on resume. */
public final class NettedJsBusStatLibLoader {
	public static StatService service;

	public static void mainActOnCreate(Activity act) {
		service = new StatService(act.getApplicationContext());
		service.register();
	}

	public static void mainActOnResume(Activity act) {
		if (service != null)
			service.sendRecords();
	}
}
