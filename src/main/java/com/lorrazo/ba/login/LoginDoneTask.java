package com.lorrazo.ba.login;

import com.lorrazo.ba.autoupdate.UserApp;

/** Reports a finished background login on the UI thread. */
final class LoginDoneTask implements Runnable {
	@Override
	public void run() {
		UserApp.getApp().onLoginDone(true);
	}
}
