package com.lorrazo.common;

/** The festival names of a lunar date and of a Gregorian date, "" when there is none. */
public class LunarCalendar {
	private static final String[] LUNAR_FESTIVALS = { "0101春节", "0115元宵节", "0505端午节", "0707七夕",
			"0715中元节", "0815中秋节", "0909重阳节", "1208腊八节", "1223小年" };
	private static final String[] SOLAR_FESTIVALS = { "0101元旦", "0214情人节", "0308妇女节", "0312植树节",
			"0401愚人节", "0501劳动节", "0504青年节", "0601儿童节", "0701建党节", "0801建军节", "0910教师节",
			"1001国庆节", "1225圣诞节" };

	/** monthDays12 is the length of the year's 12th month: its last day is 除夕. */
	public static String getLunarFestival(int month, int day, int monthDays12) {
		if (month == 12 && day == monthDays12)
			return "除夕";
		return find(LUNAR_FESTIVALS, month, day);
	}

	public static String getSolarFestival(int month, int day) {
		return find(SOLAR_FESTIVALS, month, day);
	}

	private static String find(String[] table, int month, int day) {
		String key = String.format("%02d%02d", month, day);
		for (String f : table)
			if (f.startsWith(key))
				return f.substring(4);
		return "";
	}
}
