/*
 * Static converters that fall back instead of throwing, plus date formatting with the Chinese
 * locale and dp-to-pixel scaling.
 */
package com.lorrazo.ba.autoupdate;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Number and text conversions with defaults, date formatting and dp to pixels. */
public final class DateUtil {
	public static final class IntUtil {
		public static int toInt(Object o) { return DateUtil.toInt(o, 0); }
	}

	public static int toInt(Object o, int def) {
		// Null, blank, non-numeric or out-of-int-range input gives def, and spaces are trimmed
		// first, so " 42 " gives 42.
		try {
			return Integer.parseInt(o.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double toDouble(Object o) {
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** "" for null. */
	public static String toStr(Object o) { return o == null ? "" : o.toString(); }

	/** null for null. */
	public static String asString(Object o) { return o == null ? null : o.toString(); }

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static int dipToPx(Context ctx, float dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
