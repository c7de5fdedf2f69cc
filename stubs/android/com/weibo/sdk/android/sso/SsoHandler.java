/*
 * Stand-in for the Weibo SDK's SsoHandler (sign-in is not rebuilt here): authorize completes at
 * once for a sandbox account through listener.onComplete with access_token, uid and expires_in.
 * A test may set which account (values), or make it cancel or fail (outcome).
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

public class SsoHandler {
	public static final int COMPLETE = 0;
	public static final int CANCEL = 1;
	public static final int FAIL = 2;

	/** What the next authorize does. */
	public static int outcome = COMPLETE;
	/** The sandbox account the next authorize signs in. */
	public static Bundle values = sandbox("sandbox-sina-token", "1900000001", "86400");

	public static Bundle sandbox(String accessToken, String uid, String expiresIn) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("uid", uid);
		bundle.putString("expires_in", expiresIn);
		return bundle;
	}

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		if (outcome == CANCEL) {
			listener.onCancel();
		} else if (outcome == FAIL) {
			listener.onError(new WeiboDialogError("sandbox sign-in failed", -1, null));
		} else {
			listener.onComplete(new Bundle(values));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
