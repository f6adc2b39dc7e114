package com.lorrazo.ba.autoupdate;

import android.app.Activity;

/** 退出程序 of the too-old dialog: ends the app like the check error's exit. */
final class TooOldExitClickListener extends ExitAppClickListener {
	TooOldExitClickListener(Activity activity) {
		super(activity);
	}
}
