/*
 * Checks the Chinese calendar helpers against fixed dates: lunar month, day, year name and zodiac
 * animal from LunarCalendar2, lunar and solar festivals from LunarCalendar, and solar terms from
 * DateFormatter. Dates are built at noon in the Asia/Shanghai zone, and one test swaps the default
 * time zone to show which day a solar term is read from.
 */
package com.lorrazo.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrazo.common.DateFormatter;
import com.lorrazo.common.LunarCalendar;
import com.lorrazo.common.LunarCalendar2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {
	static Calendar day(int y, int m, int d) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		// clear() resets every field, milliseconds included, so the instant is exact. Calendar
		// months count from 0, so m - 1 turns 3 into March.
		c.clear();
		// At noon in Shanghai (04:00 UTC), the date stays the same even when the default zone is
		// UTC.
		c.set(y, m - 1, d, 12, 0);
		return c;
	}

	static Date date(int y, int m, int d) {
		return day(y, m, d).getTime();
	}

	@Test
	public void leapMonthsAndTheYearsNameAndAnimal() {
		LunarCalendar2 leap = new LunarCalendar2(day(2023, 3, 22));
		// The leap second month still reports month 2. Only toString marks it, with 闰.
		assertEquals(2, leap.getMonth());
		assertEquals("闰二月初一", leap.toString());
		LunarCalendar2 before = new LunarCalendar2(day(2023, 3, 21));
		// The day before is the 30th of the ordinary second month, so that month has 30 days.
		assertEquals("二月三十", before.toString());
		assertEquals("癸卯", before.getYearName());
		assertEquals("兔", before.getAnimal());
	}

	@Test
	public void newYearsEveIsTheLastDayOfTheTwelfthMonth() {
		LunarCalendar2 eve = new LunarCalendar2(day(2026, 2, 16));
		assertEquals("腊月廿九", eve.toString());
		assertEquals("乙巳", eve.getYearName());
		assertEquals("蛇", eve.getAnimal());
		// The twelfth month of lunar year 乙巳 has 29 days, so the 29th is its last day.
		int days = LunarCalendar2.getMonthDays(eve.getYear(), 12);
		assertEquals(29, days);
		assertEquals("除夕", LunarCalendar.getLunarFestival(eve.getMonth(), eve.getDay(), days));
		// With 2023's twelfth month, the 29th gives no festival. So that month must have 30 days,
		// and 除夕 depends on the month length passed in.
		assertEquals("", LunarCalendar.getLunarFestival(12, 29, LunarCalendar2.getMonthDays(2023, 12)));
		LunarCalendar2 ny = new LunarCalendar2(day(2026, 2, 17));
		assertEquals("丙午", ny.getYearName());
		assertEquals("春节", LunarCalendar.getLunarFestival(ny.getMonth(), ny.getDay(), 30));
		assertEquals("国庆节", LunarCalendar.getSolarFestival(10, 1));
		assertEquals("", LunarCalendar.getSolarFestival(10, 2));
	}

	@Test
	public void solarTermsFallOnTheirDayOnly() {
		assertEquals("冬至", DateFormatter.getSolarTerm(date(2024, 12, 21)));
		assertEquals("立春", DateFormatter.getSolarTerm(date(2024, 2, 4)));
		assertEquals("春分", DateFormatter.getSolarTerm(date(2025, 3, 20)));
		assertEquals("", DateFormatter.getSolarTerm(date(2024, 12, 20)));
		assertEquals("", DateFormatter.getSolarTerm(date(2024, 12, 22)));
		TimeZone zone = TimeZone.getDefault();
		// getSolarTerm reads the day in the default zone. 20:00Z on Dec 20 is already Dec 21 in
		// Shanghai but still Dec 20 in UTC, so the first assertion gives "".
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("", DateFormatter.getSolarTerm(Date.from(Instant.parse("2024-12-20T20:00:00Z"))));
			assertEquals("冬至", DateFormatter.getSolarTerm(Date.from(Instant.parse("2024-12-21T20:00:00Z"))));
		} finally {
			// Restored in finally so later tests run under the original default zone.
			TimeZone.setDefault(zone);
		}
	}
}
