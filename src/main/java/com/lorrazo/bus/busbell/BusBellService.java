package com.lorrazo.bus.busbell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/** Keeps the bus bells it is started with (extra "bell"); they go when it is stopped. */
public class BusBellService extends Service {
	static final List<String> bells = new ArrayList<String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("bell") != null)
			synchronized (bells) {
				bells.add(intent.getStringExtra("bell"));
			}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (bells) {
			bells.clear();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
