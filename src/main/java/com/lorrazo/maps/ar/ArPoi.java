/*
 * Holds a named point with its coordinates; PoiView's caller fills in the derived distance,
 * azimuth and radar offsets through the setters.
 */
package com.lorrazo.maps.ar;

/** A point for PoiView: its place, and its distance (m), azimuth and radar offsets from the origin. */
public class ArPoi {
	private String name;
	/**
	 * The derived values start at 0 until their setters run.
	 */
	private double latitude, longitude, distance, azimuth, offsetX, offsetY;

	/**
	 * Only the name and place are fixed here; the other fields come from the setters.
	 */
	public ArPoi(String name, double latitude, double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() { return name; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public double getDistance() { return distance; }
	public void setDistance(double distance) { this.distance = distance; }
	public double getAzimuth() { return azimuth; }
	public void setAzimuth(double azimuth) { this.azimuth = azimuth; }
	public double getOffsetX() { return offsetX; }
	public void setOffsetX(double offsetX) { this.offsetX = offsetX; }
	public double getOffsetY() { return offsetY; }
	public void setOffsetY(double offsetY) { this.offsetY = offsetY; }
}
