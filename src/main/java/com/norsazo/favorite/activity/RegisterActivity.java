/*
 * Signs the user in through a Sina Weibo or QQ account and then moves on to the next screen. A
 * button click shows a progress dialog and starts the SDK authorization. onActivityResult feeds
 * returned results to both SDKs, whose listeners copy the token into the Sina or Qzone object from
 * OauthManager and call bindToServer with oauthProgress. On a successful bind, oauthProgress hands
 * the server JSON to onFinish, which saves the linked accounts, updates Constant's user info and
 * opens ChooseLoveActivity for a new registration or HomeActivity otherwise. The single
 * progressDialog field is replaced at each step and dismissed on errors and at the end of
 * onFinish.
 */
package com.norsazo.favorite.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.home.HomeActivity;
import com.norsazo.favorite.share.OauthEvent;
import com.norsazo.favorite.share.OauthInterface;
import com.norsazo.favorite.share.OauthManager;
import com.norsazo.favorite.share.OnOauthListener;
import com.norsazo.favorite.share.Qzone;
import com.norsazo.favorite.share.Sina;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过新浪微博或QQ账号注册/登录
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private View sinaRegBtn;
	private View qqRegBtn;
	private View backBtn;
	private Context context;
	private Tencent tencent;
	private Weibo sinaWeibo;
	private SsoHandler ssoHandler;
	/**
	 * Shared manager that supplies the Sina and Qzone objects in initViews and persists them in
	 * onFinish.
	 */
	final OauthManager oauthManager = OauthManager.getInstance();
	Sina sina;
	Qzone qzone;

	/**
	 * Bind method for token-based logins; the Sina code path uses sina_code instead.
	 */
	private String METHOD = "login";

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		context = this;
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
		initViews();
	}

	private void initViews() {
		sinaRegBtn = findViewById(R.id.sina_reg_btn);
		qqRegBtn = findViewById(R.id.qzone_reg_btn);
		backBtn = findViewById(R.id.back_btn);

		sinaRegBtn.setOnClickListener(this);
		qqRegBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		sina = (Sina) oauthManager.get(context, "sina");
		qzone = (Qzone) oauthManager.get(this, "qzone");
	}

	@Override
	public void onClick(View v) {
		// The dialog is shown before the button is identified, so it appears for every click; back
		// closes it with the screen.
		progressDialog = ProgressDialog.show(this,
				getString(R.string.msg_wait),
				getString(R.string.msg_linking), true, true);
		if (v == sinaRegBtn) {
			ssoHandler = new SsoHandler(this, sinaWeibo);
			ssoHandler.authorize(new SinaAuthListener());
			// type is set before the asynchronous callback arrives and is read in onFinish as the
			// analytics label; it stays sina until QQ is chosen.
			type="sina";
		} else if (v == qqRegBtn) {
			tencent.login(this, "all", new QQIUiListenerImpl());
			type="qzone";
		} else if (v == backBtn) {
			progressDialog.dismiss();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to both SDKs; ssoHandler stays null until the Sina button has been pressed.
		tencent.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class QQIUiListenerImpl implements IUiListener {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(JSONObject result) {
			// The dialog from the click is swapped for a new one that covers the server bind.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(RegisterActivity.this,
					getString(R.string.msg_wait),getString(R.string.msg_linking), true, true);

			try {
				qzone.setMethod(METHOD);
				qzone.setBlog_access_token(result.getString("access_token"));
				// The QQ openid is stored through setRefresh_token; a missing key throws
				// JSONException and the bind is not started.
				qzone.setRefresh_token(result.getString("openid"));
				qzone.bindToServer(RegisterActivity.this, oauthProgress);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError error) {
		}
	}

	OnOauthListener oauthProgress = new OnOauthListener() {
		@Override
		public void onReceivedError(int errorCode, String description,
				String failingUrl) {
			// A failed bind request closes the dialog and shows the generic link-failure text.
			disMissProcessDialog();
			toast(getResources().getString(R.string.msg_link_fail));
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

		// A failed bind shows the server message, a successful one passes the response JSON to
		// onFinish; other statuses are ignored.
		@Override
		public void onOauth(OauthInterface oauth, OauthEvent event) {
			switch (event.getStatus()) {
			case OauthEvent.STATUS_BINDSERVER_FAILED: // 失败
				disMissProcessDialog();
				try {
					toast(oauth.getResponse_json().getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case OauthEvent.STATUS_BINDSERVER_SUCCESS: // 成功
				onFinish(oauth.getResponse_json().toString());
				break;
			}
		}
	};

	class SinaAuthListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			Toast.makeText(context, "取消授权!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Bundle values) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(RegisterActivity.this,
					getString(R.string.msg_wait),
					getString(R.string.msg_linking), true, true);
			// The bundle may carry an authorization code, a token, or both; each one present
			// starts its own bind, and the code uses method sina_code.
			if (values.getString("code") != null) {
				String code = values.getString("code");

				sina.setMethod("sina_code");
				sina.setBlog_access_token(code);
				sina.bindToServer(context, oauthProgress);
			}

			if (values.getString("access_token") != null) {
				String token = values.getString("access_token");
				String uid = values.getString("uid");

				// expires_in is parsed as a decimal int, so "86400" becomes 86400; the uid is
				// stored as both the nickname and the refresh token.
				sina.setExpires_in(Integer.parseInt(values
						.getString("expires_in")));
				sina.setMethod(METHOD);
				sina.setBlog_access_token(token);
				sina.setNickName(uid);
				sina.setRefresh_token(uid);
				sina.bindToServer(context, oauthProgress);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(context, "授权出错，请重试!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "微博出错了，请换另一个社区账号授权!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set from the server response in onFinish; it decides between the interest picker and the
	 * home screen.
	 */
	private boolean isRegister = false;
	private String type="sina";

	public void onFinish(String source) {

		// The response is classified by substring, and fail is tested first, so text containing
		// both words takes the failure branch; text with neither word only closes the dialog.
		if (source.contains("fail")) {
			try {
				JSONObject json = new JSONObject(source);
				toast(json.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (source.contains("success")) {
			JSONObject json;
			try {
				json = new JSONObject(source);
				isRegister = json.getBoolean("isRegister");
				String access_token = json.getString("access_token");

				JSONObject user = json.getJSONObject("user");
				JSONArray blogList = user.getJSONArray("blogList");

				// Entries named qq are skipped, sina and qzone update and save the matching
				// object, and other names are ignored; a missing blogName throws and ends the
				// whole success branch before navigation.
				for (int i = 0; i < blogList.length(); i++) {
					JSONObject blog = blogList.getJSONObject(i);
					if (!blog.getString("blogName").equals("qq")) {
						if (blog.optString("blogName", "").equals("sina")) {
							sina.setAccount(blog.optString("blogAccount"));
							sina.setNickName(blog.optString("blogNickName"));
							// optLong gives 0 when expires is absent.
							sina.setExpires_in(blog.optLong("expires"));
							oauthManager.save(sina, this);
						} else if (blog.optString("blogName", "").equals("qzone")) {
							qzone.setAccount(blog.optString("blogAccount"));
							qzone.setNickName(blog.optString("blogNickName"));
							qzone.setExpires_in(blog.optLong("expires"));
							oauthManager.save(qzone, this);
						}
					}
				}
				toast(getResources().getString(
						isRegister ? R.string.msg_reg_success
								: R.string.msg_login_success));

				// userId falls back to 0 when absent; userName and headPic must be present, or the
				// JSONException skips navigation.
				Constant.updateUserInfo(access_token,
						user.optInt("userId", 0), user.getString("userName"),
						user.getString("headPic"), true);

				Intent intent;
				if (isRegister) {
					intent=new Intent(this,ChooseLoveActivity.class);
					MobclickAgent.onEvent(this, "register", type);
				} else {
					intent=new Intent(this,HomeActivity.class);
					MobclickAgent.onEvent(this, "login", type);
				}

				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after both branches and for unrecognised text, so the dialog closes whatever the
		// outcome.
		disMissProcessDialog();
	}

	/**
	 * Dismisses only a dialog that is showing, so repeated calls have no further effect.
	 */
	private void disMissProcessDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void toast(String result) {
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
}
