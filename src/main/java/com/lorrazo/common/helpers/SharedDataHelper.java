/*
 * Keeps one shared timer for the main screen's visits: start stamps the clock, and stop turns the
 * elapsed time into a USE_TIME stat record.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;

import com.lorrazo.ba.lib_loader.NettedJsBusStatLibLoader;
import com.lorrazo.jsbusstat.StatRecorder;

/** Times the main screen's visits: each visit, from start to stop, becomes a USE_TIME record. */
public final class SharedDataHelper {
	/**
	 * Created on the first getInstance call; the activity argument is not used to build it.
	 */
	private static SharedDataHelper instance;
	/**
	 * Zero means no visit is being timed.
	 */
	private long startTime = 0;

	public static SharedDataHelper getInstance(Activity act) {
		if (instance == null)
			instance = new SharedDataHelper();
		return instance;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Whole seconds are recorded, so a visit of 90500 ms becomes "90"; nothing is recorded without
	 * a start or without the stat service.
	 */
	public void stop() {
		if (startTime > 0 && NettedJsBusStatLibLoader.service != null)
			StatRecorder.addEventRecord(NettedJsBusStatLibLoader.service, "USE_TIME",
					Long.toString((System.currentTimeMillis() - startTime) / 1000));
		// Cleared even when nothing was recorded, so a second stop without a new start records
		// nothing.
		startTime = 0;
	}
}
