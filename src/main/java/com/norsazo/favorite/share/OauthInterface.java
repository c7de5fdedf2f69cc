/*
 * Holds one community account's credentials and posts them to the server's bind endpoint. A caller
 * fills the token fields and calls setMethod before bindToServer; SimpleOauthProgress treats the
 * method "unbind" as an unbind. Whether the request succeeds or fails, the answer is parsed into
 * response_json before the listener hears of it, so a listener can read the server's fields
 * through getResponse_json(). getBlog_name() is the key that OauthManager.save stores the account
 * under.
 */
package com.norsazo.favorite.share;

import android.content.Context;

import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.http.DataUploader;
import com.norsazo.favorite.common.http.PostParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个社区账号（新浪微博、QQ空间）及其与服务器的绑定
 */
public abstract class OauthInterface {
	public static final String BIND_URL = "http://android-api.norsazo.com:8089/pin/bind";

	private String blog_name;
	private String version;
	/**
	 * Stays null until setMethod is called, and is posted as it stands.
	 */
	private String method;
	/**
	 * The token and name fields start as empty strings rather than null, so an unfilled account
	 * posts and saves empty values.
	 */
	private String blog_access_token = "";
	private String refresh_token = "";
	/**
	 * 0 until set; both the int and the long setter store into this long.
	 */
	private long expires_in;
	private String nickName = "";
	private String account = "";
	/**
	 * null until the first bind answer that parses as JSON.
	 */
	private JSONObject response_json;
	private String uri;
	private String callback;

	public OauthInterface(String blog_name, String version) {
		this.blog_name = blog_name;
		this.version = version;
	}

	/**
	 * Posts the account to the server with the current method; the parsed answer becomes
	 * response_json and the listener gets STATUS_BINDSERVER_SUCCESS or STATUS_BINDSERVER_FAILED,
	 * or onReceivedError when nothing came back.
	 */
	public void bindToServer(Context context, final OnOauthListener listener) {
		List<PostParameter> params = new ArrayList<PostParameter>();
		params.add(new PostParameter("blogName", blog_name));
		params.add(new PostParameter("method", method));
		params.add(new PostParameter("blog_access_token", blog_access_token));
		params.add(new PostParameter("refresh_token", refresh_token));
		params.add(new PostParameter("expires_in", String.valueOf(expires_in)));
		params.add(new PostParameter("nickName", nickName));
		// A signed-in user's token goes along so the server links the account to that user;
		// otherwise only the community account is sent.
		if (Constant.checkLogin(context)) {
			params.add(new PostParameter("access_token", Constant.ACCESS_TOKEN));
		}
		new DataUploader().post(BIND_URL, params.toArray(new PostParameter[0]), context, new DataUploader.UploadListener() {
			@Override
			public void onFinish(String result) {
				answer(result, OauthEvent.STATUS_BINDSERVER_SUCCESS, listener);
			}

			@Override
			public void onFail(String error) {
				// A failure body goes through the same parse. If it is JSON, it still reaches
				// onOauth, with STATUS_BINDSERVER_FAILED; any other body becomes onReceivedError.
				answer(error, OauthEvent.STATUS_BINDSERVER_FAILED, listener);
			}
		});
	}

	/**
	 * response_json is assigned before the listener runs, which lets SimpleOauthProgress read
	 * "msg" from it on failure. If the parse fails, response_json keeps its earlier value and the
	 * listener gets errorCode -1 with the raw text.
	 */
	private void answer(String source, int status, OnOauthListener listener) {
		try {
			response_json = new JSONObject(source);
			listener.onOauth(this, OauthEvent.getEvent(status, source));
		} catch (JSONException e) {
			listener.onReceivedError(-1, source, BIND_URL);
		}
	}

	public String getBlog_name() {
		return blog_name;
	}



	public void setMethod(String method) {
		this.method = method;
	}

	public String getBlog_access_token() {
		return blog_access_token;
	}

	public void setBlog_access_token(String blog_access_token) {
		this.blog_access_token = blog_access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	/**
	 * Overload for callers holding an int, such as SinaOauthListener's parsed expiry; the value
	 * widens to long.
	 */
	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public JSONObject getResponse_json() {
		return response_json;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}
}
