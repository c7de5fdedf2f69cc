/*
 * Callbacks for the authorisation page flow and for the server's bind answer. SimpleOauthProgress
 * acts only on onOauth and onReceivedError.
 */
package com.norsazo.favorite.share;

/**
 * 授权与绑定过程的回调
 */
public interface OnOauthListener {
	void onReceivedError(int errorCode, String description, String failingUrl);

	int onPageBegin(OauthInterface oauth, String url);

	boolean onPageLoad(OauthInterface oauth, String url);

	void onPageFinished(OauthInterface oauth, String url);

	void onOauth(OauthInterface oauth, OauthEvent event);
}
