package com.lorrazo.nearby;

import android.content.DialogInterface;

/** 是 in the switch-city dialog: the located city becomes the app's city and the place is shown. */
final class CityConfirmClick implements DialogInterface.OnClickListener {
	final LocationResultHandler handler;
	private final String city;
	private final double x, y;

	CityConfirmClick(LocationResultHandler handler, String city, double x, double y) {
		this.handler = handler;
		this.city = city;
		this.x = x;
		this.y = y;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.changeCity(city, x, y);
	}
}
