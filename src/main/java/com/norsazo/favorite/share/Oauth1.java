/*
 * OAuth 1.0 version of OauthInterface that fixes the version to "1.0" and stores an authorization
 * URL, which starts empty.
 */
package com.norsazo.favorite.share;

public abstract class Oauth1 extends OauthInterface {
	public Oauth1(String blog_name) {
		super(blog_name, "1.0");
	}


	private String authorizationUrl = "";
	
	

	public String getAuthorizationUrl() {
		return authorizationUrl;
	}

	public void setAuthorizationUrl(String authorizationUrl) {
		this.authorizationUrl = authorizationUrl;
	}

	
}
