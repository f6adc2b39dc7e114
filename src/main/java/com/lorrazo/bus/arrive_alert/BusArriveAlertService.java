/*
 * Each start whose intent carries a non-null "alert" extra adds it, duplicates included, to a
 * static list that ArriveAlertManager reads under the same lock. onDestroy empties the list.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/** Keeps the arrival alerts it is started with (extra "alert") until it is stopped. */
public class BusArriveAlertService extends Service {
	static final List<String> alerts = new ArrayList<String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts may bring a null intent, which is skipped.
		if (intent != null && intent.getStringExtra("alert") != null)
			synchronized (alerts) {
				alerts.add(intent.getStringExtra("alert"));
			}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		ArriveAlertManager.clearAlerts();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
