/*
 * Sina Weibo account; OauthManager.get builds this class for any name other than "qzone".
 */
package com.norsazo.favorite.share;

/**
 * 新浪微博账号
 */
public class Sina extends Oauth2 {
	public Sina() {
		super("sina");
	}
}
