/*
 * Holds one hobby category, with its id, name and image url, read from a JSON object; missing keys
 * give 0 or an empty string.
 */
package com.norsazo.favorite.common.bean;

import org.json.JSONObject;

/**
 * 可选择的爱好分类
 */
public class ChooseLoveInfo {
	private int id;
	private String name;
	private String url;

	/**
	 * Reads id, name and url; null input gives null.
	 */
	public static ChooseLoveInfo parseFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		ChooseLoveInfo info = new ChooseLoveInfo();
		info.id = json.optInt("id", 0);
		info.name = json.optString("name", "");
		info.url = json.optString("url", "");
		return info;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
