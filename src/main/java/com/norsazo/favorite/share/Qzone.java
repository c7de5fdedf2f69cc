/*
 * QQ Zone account; OauthManager.get builds this class for the name "qzone".
 */
package com.norsazo.favorite.share;

/**
 * QQ空间账号
 */
public class Qzone extends Oauth2 {
	public Qzone() {
		super("qzone");
	}
}
