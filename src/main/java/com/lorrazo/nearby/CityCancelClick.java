package com.lorrazo.nearby;

import android.content.DialogInterface;

/** 否 in the switch-city dialog: the app keeps its city; the located place is shown. */
final class CityCancelClick implements DialogInterface.OnClickListener {
	final LocationResultHandler handler;

	CityCancelClick(LocationResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.showLocation(handler.activity.locX, handler.activity.locY);
	}
}
