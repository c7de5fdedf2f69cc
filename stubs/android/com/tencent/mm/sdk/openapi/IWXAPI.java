/*
 * Stand-in for the WeChat SDK's IWXAPI: sendReq keeps the last request and answers true.
 */
package com.tencent.mm.sdk.openapi;

public class IWXAPI {
	public static SendMessageToWX.Req lastReq;

	public boolean sendReq(SendMessageToWX.Req req) {
		lastReq = req;
		return true;
	}
}
