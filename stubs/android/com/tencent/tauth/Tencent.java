/*
 * Stand-in for the QQ SDK's Tencent (sign-in is not rebuilt here): login completes at once for a
 * sandbox account with access_token, openid and expires_in (a test may set which, or make it
 * cancel or fail through outcome); shareToQQ keeps the last bundle.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final int COMPLETE = 0;
	public static final int CANCEL = 1;
	public static final int FAIL = 2;

	public static int outcome = COMPLETE;
	public static String accessToken = "sandbox-qq-token";
	public static String openId = "QQOPENID0001";
	/** The bundle of the last shareToQQ. */
	public static Bundle lastShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		if (outcome == CANCEL) {
			listener.onCancel();
		} else if (outcome == FAIL) {
			listener.onError(new UiError(-1, "sandbox sign-in failed", null));
		} else {
			try {
				listener.onComplete(new JSONObject().put("access_token", accessToken).put("openid", openId)
						.put("expires_in", 7776000));
			} catch (JSONException e) {
				listener.onError(new UiError(-1, e.getMessage(), null));
			}
		}
	}

	/**
	 * The listener is never called here, while the SDK reports the share's outcome to it.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
