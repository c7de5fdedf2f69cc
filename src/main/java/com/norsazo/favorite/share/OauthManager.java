/*
 * Keeps one saved account per community as a JSON string in the private "digufavorite"
 * preferences. get builds a Qzone for "qzone" and a Sina for any other name, then copies the saved
 * fields onto it. save writes the same five fields back under the account's blog name. The
 * singleton itself holds no state.
 */
package com.norsazo.favorite.share;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存与读取社区账号（"digufavorite"中以账号名为键）
 */
public class OauthManager {
	private static final String PREFS = "digufavorite";
	private static OauthManager instance = new OauthManager();

	private OauthManager() {
	}

	public static OauthManager getInstance() {
		return instance;
	}

	/**
	 * The account saved under the name, or a new unbound one; never null.
	 */
	public OauthInterface get(Context context, String name) {
		// Any name other than "qzone", including an unknown one, gives a Sina.
		OauthInterface oauth = "qzone".equals(name) ? new Qzone() : new Sina();
		String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name, "");
		// With nothing saved, the account keeps its empty defaults; the test relies on this,
		// expecting an account of "" after a cancelled sign-in.
		if (saved.length() > 0) {
			try {
				// optString gives "" for a missing key and optLong gives 0. A stored string that
				// is not valid JSON is logged, and the account is returned unfilled.
				JSONObject json = new JSONObject(saved);
				oauth.setAccount(json.optString("account"));
				oauth.setNickName(json.optString("nickName"));
				oauth.setBlog_access_token(json.optString("blog_access_token"));
				oauth.setRefresh_token(json.optString("refresh_token"));
				oauth.setExpires_in(json.optLong("expires_in"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return oauth;
	}

	public void save(OauthInterface oauth, Context context) {
		try {
			JSONObject json = new JSONObject().put("account", oauth.getAccount())
					.put("nickName", oauth.getNickName())
					.put("blog_access_token", oauth.getBlog_access_token())
					.put("refresh_token", oauth.getRefresh_token()).put("expires_in", oauth.getExpires_in());
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
			editor.putString(oauth.getBlog_name(), json.toString());
			// commit writes synchronously, so a get that follows sees the new values.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
