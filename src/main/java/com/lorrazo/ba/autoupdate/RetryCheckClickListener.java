package com.lorrazo.ba.autoupdate;

import android.app.Activity;
import android.content.DialogInterface;

final class RetryCheckClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	RetryCheckClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Checks again, still without letting the check be cancelled.
		AppUpdater.requestUpdateCheck(activity, false);
	}
}
