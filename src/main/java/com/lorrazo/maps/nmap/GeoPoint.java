package com.lorrazo.maps.nmap;

/** A point on the map: x (longitude) and y (latitude) in degrees. */
public class GeoPoint {
	private final double x, y;

	public GeoPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() { return x; }
	public double getY() { return y; }

	/** In millionths of a degree. */
	public int getXE6() { return (int) Math.round(x * 1000000D); }
	public int getYE6() { return (int) Math.round(y * 1000000D); }
}
