/*
 * Nulls the owning LogoutTask's progressDialog field whenever that dialog is dismissed.
 */
package com.lorrazo.ba.login;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
	private LogoutTask owner;
	DismissListener(LogoutTask own) {
		this.owner = own;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.progressDialog = null;
	}
}
