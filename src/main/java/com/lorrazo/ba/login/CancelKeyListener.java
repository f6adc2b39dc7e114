/*
 * Lets the back key abort a running logout by cancelling the request at the owning task's
 * logoutUrl and closing its progress dialog.
 */
package com.lorrazo.ba.login;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;

final class CancelKeyListener implements DialogInterface.OnKeyListener {
	private LogoutTask owner;
	CancelKeyListener(LogoutTask own) {
		this.owner = own;
	}
	// back key cancels the logout request and closes the dialog
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ParamCodec.cancelRequest(owner.logoutUrl);
			UserApp.dismissDialog(owner.progressDialog);
			// Returning true consumes the back key, while any other key returns false and is left
			// to default handling.
			return true;
		}
		return false;
	}
}
