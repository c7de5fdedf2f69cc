/*
 * Handles the bind answer for both the Sina and the QQ listener. Which of sina and qzone is
 * non-null decides the account kind. The mode decides between bind and unbind: an unbind saves an
 * empty account of that kind, and the mode also picks the handler message.
 */
package com.norsazo.favorite.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.utils.ShareUtils;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 绑定/解绑的结果：成功时保存账号（解绑时清空；绑定新浪时也保存其token），给handler发110（bind）或
 * 109（unbind），obj为111（新浪）或112（QQ）；失败时关闭对话框并提示服务器的msg
 */
public class SimpleOauthProgress implements OnOauthListener {
	private Context context;
	private Handler handler;
	private ProgressDialog dialog;
	private Sina sina;
	private Qzone qzone;
	private String mode;

	public SimpleOauthProgress(Context context, Handler handler, ProgressDialog dialog, Sina sina, Qzone qzone,
			String mode) {
		this.context = context;
		this.handler = handler;
		this.dialog = dialog;
		this.sina = sina;
		this.qzone = qzone;
		this.mode = mode;
	}

	@Override
	public void onOauth(OauthInterface oauth, OauthEvent event) {
		if (event.getStatus() == OauthEvent.STATUS_BINDSERVER_SUCCESS) {
			boolean unbind = "unbind".equals(mode);
			// An unbind saves a fresh, empty account of the same kind, which overwrites the tokens
			// stored under its name; a bind saves the filled account it received.
			OauthManager.getInstance().save(unbind ? (sina != null ? new Sina() : new Qzone()) : oauth, context);
			if (sina != null && !unbind) {
				// The expiry goes in as a decimal string, for example 7200 becomes "7200".
				ShareUtils.saveSinaExpiresIn(context,
						new Oauth2AccessToken(sina.getBlog_access_token(), String.valueOf(sina.getExpires_in())));
			}
			// For example, a QQ unbind sends what 109 with obj 112, and a Sina bind sends what 110
			// with obj 111.
			handler.sendMessage(handler.obtainMessage(unbind ? 109 : 110, sina != null ? 111 : 112));
		} else {
			// response_json was set by OauthInterface.answer just before this call. A missing
			// "msg" gives an empty toast.
			fail(context, dialog, oauth.getResponse_json().optString("msg"));
		}
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		// The error details are not shown; every transport error gets the same link-failure text.
		fail(context, dialog, context.getString(R.string.msg_link_fail));
	}

	/** A failed authorisation or bind, on any screen: closes the dialog and says why. */
	static void fail(Context context, ProgressDialog dialog, String msg) {
		// dialog may be null, and it is dismissed only if it is still showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The page hooks return neutral values, because this listener only ever sees the server's
	 * answer, never a web page.
	 */
	@Override
	public int onPageBegin(OauthInterface oauth, String url) {
		return 0;
	}

	@Override
	public boolean onPageLoad(OauthInterface oauth, String url) {
		return false;
	}

	@Override
	public void onPageFinished(OauthInterface oauth, String url) {
	}
}
