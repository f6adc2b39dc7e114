/*
 * Each character takes its first lowercase toneless pinyin reading with ü as v; ASCII letters and
 * digits are kept in lower case, and every other character is dropped. For example "多云A1" becomes
 * "duoyuna1", and null gives an empty string.
 */
package com.lorrazo.ba.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/** Drawable names from Chinese words: the toneless pinyin, e.g. 多云 -> duoyun. */
public final class ImageNameUtil {
	public static String toImageName(String word) {
		if (word == null)
			return "";
		HanyuPinyinOutputFormat fmt = new HanyuPinyinOutputFormat();
		fmt.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		fmt.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		fmt.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char ch : word.trim().toCharArray()) {
			String[] py = null;
			try {
				// A character that fails to convert is handled like one with no reading.
				py = PinyinHelper.toHanyuPinyinStringArray(ch, fmt);
			} catch (Exception e) {
				py = null;
			}
			if (py != null && py.length > 0)
				sb.append(py[0]);
			else if (Character.isLetterOrDigit(ch) && ch < 128)
				sb.append(Character.toLowerCase(ch));
		}
		return sb.toString();
	}
}
