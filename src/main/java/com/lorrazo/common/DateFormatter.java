package com.lorrazo.common;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The solar term (节气) of a date: the term whose sun longitude (a multiple of 15 degrees) is
 * reached during the date's day (its year, month and day in the device's zone, as the weather
 * screens read them) from midnight to midnight China time; "" on the other days. The sun's
 * apparent longitude comes from the low-precision solar formulas (about 0.01 degree, a quarter of
 * an hour).
 */
public class DateFormatter {
	private static final String[] TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
			"立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春",
			"雨水", "惊蛰" };

	public static String getSolarTerm(Date date) {
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		c.clear();
		c.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
		long start = c.getTimeInMillis();
		int from = (int) Math.floor(sunLongitude(start) / 15);
		int to = (int) Math.floor(sunLongitude(start + 86400000L) / 15);
		return from == to ? "" : TERMS[to % 24];
	}

	/** The sun's apparent ecliptic longitude in degrees [0, 360) at a time (ms since 1970). */
	static double sunLongitude(long millis) {
		double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lon = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		return ((lon % 360) + 360) % 360;
	}
}
