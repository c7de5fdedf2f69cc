/*
 * OAuth 2.0 version of OauthInterface that fixes the version to "2.0" and stores an authorization
 * URL, which starts empty.
 */
package com.norsazo.favorite.share;

public abstract class Oauth2 extends OauthInterface {


	public Oauth2(String blog_name) {
		super(blog_name, "2.0");

	}

	private String authorizationUrl = "";

	public String getAuthorizationUrl() {
		return authorizationUrl;
	}

	public void setAuthorizationUrl(String authorizationUrl) {
		this.authorizationUrl = authorizationUrl;
	}

	

}
