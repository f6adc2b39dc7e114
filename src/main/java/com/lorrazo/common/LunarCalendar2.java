package com.lorrazo.common;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * The lunar date of a day (China time): lunar year (counted as the Gregorian year in which it
 * begins), month, day and leap month, the 干支 year name and the zodiac animal.
 */
public class LunarCalendar2 {
	static final String[] STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	static final String[] BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	static final String[] DIGITS = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	/** ChineseCalendar's extended year of a lunar year is that Gregorian year plus this. */
	static final int EPOCH_OFFSET = 2637;

	private int year, month, day, cycleYear;
	private boolean leap;

	public LunarCalendar2(Calendar cal) {
		// noon of that Gregorian date in China, read back in the lunar fields
		Calendar noon = Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		noon.clear();
		noon.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 12, 0);
		ChineseCalendar cc = newChineseCalendar();
		cc.setTimeInMillis(noon.getTimeInMillis());
		year = cc.get(ChineseCalendar.EXTENDED_YEAR) - EPOCH_OFFSET;
		cycleYear = cc.get(ChineseCalendar.YEAR);
		month = cc.get(ChineseCalendar.MONTH) + 1;
		day = cc.get(ChineseCalendar.DAY_OF_MONTH);
		leap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	private static ChineseCalendar newChineseCalendar() {
		return new ChineseCalendar(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	/** The number of days (29 or 30) of a lunar month, not the leap one, of a lunar year. */
	public static int getMonthDays(int lunarYear, int lunarMonth) {
		ChineseCalendar cc = newChineseCalendar();
		cc.clear();
		cc.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EPOCH_OFFSET);
		cc.set(ChineseCalendar.MONTH, lunarMonth - 1);
		cc.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		cc.set(ChineseCalendar.DAY_OF_MONTH, 1);
		return cc.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
	}

	public int getYear() { return year; }
	public int getMonth() { return month; }
	public int getDay() { return day; }

	/** The 干支 name of the lunar year, e.g. 乙巳. */
	public String getYearName() {
		return STEMS[(cycleYear - 1) % 10] + BRANCHES[(cycleYear - 1) % 12];
	}

	public String getAnimal() { return ANIMALS[(cycleYear - 1) % 12]; }

	public static String getDayName(int day) {
		if (day == 10)
			return "初十";
		if (day == 20)
			return "二十";
		if (day == 30)
			return "三十";
		String[] tens = { "初", "十", "廿" };
		return tens[day / 10] + DIGITS[day % 10];
	}

	/** The lunar month and day, e.g. 冬月廿七 or 闰二月初一. */
	@Override
	public String toString() {
		return (leap ? "闰" : "") + MONTHS[month - 1] + "月" + getDayName(day);
	}
}
