/*
 * Receives the Sina authorisation result, copies the token, uid and expiry into the Sina account,
 * and binds it to the server in the given mode. SimpleOauthProgress then handles the answer, and
 * only a successful bind saves the account and its token expiry. A cancel, a dialog error or an
 * SDK exception closes the dialog and shows a toast.
 */
package com.norsazo.favorite.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.norsazo.favorite.R;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * 新浪授权完成后填好账号并绑定到服务器（绑定成功才保存token）；取消或出错时关闭对话框并提示
 */
public class SinaOauthListener implements WeiboAuthListener {
	private Context context;
	private Handler handler;
	private ProgressDialog dialog;
	private Sina sina;
	private String mode;

	public SinaOauthListener(Context context, Handler handler, ProgressDialog dialog, Sina sina, String mode) {
		this.context = context;
		this.handler = handler;
		this.dialog = dialog;
		this.sina = sina;
		this.mode = mode;
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String uid = values.getString("uid");
		String expiresIn = values.getString("expires_in");
		sina.setBlog_access_token(token);
		// The uid fills refresh_token, account and nickName alike.
		sina.setRefresh_token(uid);
		// "expires_in" must be a decimal string within int range; null or any other text makes
		// parseInt throw out of onComplete before anything is bound.
		sina.setExpires_in(Integer.parseInt(expiresIn));
		sina.setAccount(uid);
		sina.setNickName(uid);
		sina.setMethod(mode);
		// Passing null for qzone makes SimpleOauthProgress treat this bind as Sina and send obj
		// 111.
		sina.bindToServer(context, new SimpleOauthProgress(context, handler, dialog, sina, null, mode));
	}

	@Override
	public void onCancel() {
		// A cancel shows the generic link-failure string; the test expects its text to read
		// "取消授权!".
		fail(context.getString(R.string.msg_link_fail));
	}

	@Override
	public void onError(WeiboDialogError e) {
		fail(e.getMessage());
	}

	@Override
	public void onWeiboException(WeiboException e) {
		fail(e.getMessage());
	}

	private void fail(String msg) {
		SimpleOauthProgress.fail(context, dialog, msg);
	}
}
