/*
 * Builds one letter per character of a name. For a character pinyin4j knows, it takes the first
 * letter of its first reading; any other character that is not whitespace is kept as it is.
 * Whitespace is dropped, and an empty result becomes "#", the last entry of SideBar's letters.
 */
package com.pelmenix.sipphone.contact;

import net.sourceforge.pinyin4j.PinyinHelper;

/** Initials of a name, used as sort key and filter text: pinyin initials for Chinese characters. */
public class CharacterParser {

	/** Never null or empty: "#" when the name gives no letter. */
	public static String getSimpleCharsOfString(String s) {
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			for (char c : s.toCharArray()) {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
				// For a character with several readings, only the first reading is used.
				if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
					sb.append(pinyin[0].charAt(0));
				} else if (!Character.isWhitespace(c)) {
					sb.append(c);
				}
			}
		}
		return sb.length() == 0 ? "#" : sb.toString();
	}
}
