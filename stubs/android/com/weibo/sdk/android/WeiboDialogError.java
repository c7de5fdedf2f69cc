/*
 * Stand-in for the Weibo SDK's WeiboDialogError.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
