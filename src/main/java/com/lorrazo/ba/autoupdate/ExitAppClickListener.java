package com.lorrazo.ba.autoupdate;

import android.app.Activity;
import android.content.DialogInterface;

class ExitAppClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	ExitAppClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ends the app: the screen closes and the app is released.
		activity.finish();
		UserApp.getApp().release();
	}
}
