/*
 * Cuts text for display, so subString("abcdef", 4) gives "abcd..." and short text stays unchanged.
 */
package com.norsazo.favorite.common.util;

/**
 * 文字截断
 */
public class TextViewUtils {
	/**
	 * Text longer than max is cut to max characters followed by "..."; null gives "".
	 */
	public static String subString(String text, int max) {
		if (text == null) {
			return "";
		}
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}
}
