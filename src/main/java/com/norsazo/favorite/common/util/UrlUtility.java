/*
 * Builds GET URLs from a base address, optional parameters and, for a logged-in user, the saved
 * access token.
 */
package com.norsazo.favorite.common.util;

import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.common.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 拼接GET地址
 */
public class UrlUtility {

	/**
	 * Appends the URL-encoded params (may be null) and, while logged in, the user's access_token.
	 */
	public static String getUrl(String url, HashMap<String, String> params) {
		HashMap<String, String> all = new HashMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		if (Constant.checkLogin(FavoriteApplication.getInstance())) {
			// Put in after the caller's params, so it replaces any access_token the caller passed.
			all.put("access_token", Constant.ACCESS_TOKEN);
		}
		StringBuilder sb = new StringBuilder(url);
		// Continues an existing query with & or starts one with ?. HashMap order is unspecified,
		// so the parameters can come in any order.
		char sep = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> e : all.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
