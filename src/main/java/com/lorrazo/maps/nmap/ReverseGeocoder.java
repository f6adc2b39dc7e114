package com.lorrazo.maps.nmap;

import android.content.Context;

/**
 * Converts a map point into the coordinates that the nearby query takes (degrees, kept to
 * millionths); a point off the globe or at zero can't be converted and gives null.
 */
public class ReverseGeocoder {
	public interface RouteListener {
		void onConverted(GeoPoint point);
	}

	private final RouteListener listener;

	public ReverseGeocoder(Context context, RouteListener listener) {
		this.listener = listener;
	}

	public void convert(GeoPoint p) {
		if (p == null || p.getXE6() == 0 || p.getYE6() == 0 || Math.abs(p.getX()) > 180 || Math.abs(p.getY()) > 90)
			listener.onConverted(null);
		else
			listener.onConverted(new GeoPoint(p.getXE6() / 1000000D, p.getYE6() / 1000000D));
	}
}
