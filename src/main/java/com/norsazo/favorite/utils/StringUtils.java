/*
 * Small text helpers: joining list items with a separator, and escaping text for Html.fromHtml.
 */
package com.norsazo.favorite.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {
	/**
	 * Joins the items with the separator, e.g. [1, 2, 3] and ',' give "1,2,3".
	 */
	public static String joinForStr(List<?> list, char sep) {
		return TextUtils.join(String.valueOf(sep), list);
	}

	/**
	 * Escapes text for Html.fromHtml so that it shows as written; null gives "".
	 */
	public static String stringEncode(String text) {
		// Escaping runs before the newline swap, so the added <br> tags stay as markup. For
		// example, "a<b\nc" becomes "a&lt;b<br>c".
		return text == null ? "" : TextUtils.htmlEncode(text).replace("\n", "<br>");
	}
}
