package com.norsazo.favorite.common.bean;

import org.json.JSONObject;

/**
 * 爱好分类（步骤7完成）
 */
public class ChooseLoveInfo {
	public static ChooseLoveInfo parseFromJson(JSONObject json) {
		return null;
	}
}
