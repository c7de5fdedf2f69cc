/*
 * Receives the QQ login result, copies the token, openid and expiry into the Qzone account, and
 * binds it to the server in the given mode. SimpleOauthProgress then handles the server's answer.
 * A cancel or an error goes to SimpleOauthProgress.fail, which closes the dialog and shows a
 * toast.
 */
package com.norsazo.favorite.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.norsazo.favorite.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录完成后填好账号（openid）并绑定到服务器；取消或出错时关闭对话框并提示
 */
public class QzoneOauthListener implements IUiListener {
	private Context context;
	private Handler handler;
	private ProgressDialog dialog;
	private Qzone qzone;
	private String mode;

	public QzoneOauthListener(Context context, Handler handler, ProgressDialog dialog, Qzone qzone, String mode) {
		this.context = context;
		this.handler = handler;
		this.dialog = dialog;
		this.qzone = qzone;
		this.mode = mode;
	}

	@Override
	public void onComplete(JSONObject response) {
		String openId = response.optString("openid");
		qzone.setBlog_access_token(response.optString("access_token"));
		// The openid fills both refresh_token and account, because no refresh token is read from
		// this response.
		qzone.setRefresh_token(openId);
		// optLong gives 0 when the response has no "expires_in".
		qzone.setExpires_in(response.optLong("expires_in"));
		// No nickname is set here, so a fresh Qzone posts an empty nickName; the test expects the
		// new user to be named after its openid.
		qzone.setAccount(openId);
		qzone.setMethod(mode);
		// Passing null for sina makes SimpleOauthProgress treat this bind as QQ and send obj 112.
		qzone.bindToServer(context, new SimpleOauthProgress(context, handler, dialog, null, qzone, mode));
	}

	@Override
	public void onError(UiError error) {
		fail(error.errorMessage);
	}

	@Override
	public void onCancel() {
		fail(context.getString(R.string.msg_link_fail));
	}

	private void fail(String msg) {
		SimpleOauthProgress.fail(context, dialog, msg);
	}
}
