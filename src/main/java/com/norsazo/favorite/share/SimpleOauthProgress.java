package com.norsazo.favorite.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.norsazo.favorite.R;

/**
 * 绑定/解绑的结果：成功时保存账号（解绑时清空），给handler发110（bind）或109（unbind），obj为
 * 111（新浪）或112（QQ）；失败时发48和服务器的msg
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
			OauthManager.getInstance().save(unbind ? (sina != null ? new Sina() : new Qzone()) : oauth, context);
			handler.sendMessage(handler.obtainMessage(unbind ? 109 : 110, sina != null ? 111 : 112));
		} else {
			handler.sendMessage(handler.obtainMessage(48, oauth.getResponse_json().optString("msg")));
		}
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		handler.sendMessage(handler.obtainMessage(48, context.getString(R.string.msg_link_fail)));
	}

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
