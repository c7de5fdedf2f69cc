/*
 * Lists recommended users beneath a header of three invite buttons. getData requests a single
 * batch of 20 people starting from id 0, and onFinish parses it into the list and clears hasMore.
 * The Sina button opens InviteShowActivity directly when a stored access token is valid. Otherwise
 * it posts message 100 to the handler, which shows a progress dialog and starts SSO authorization
 * with a SinaOauthListener that is given the same handler and dialog. Message 110 dismisses the
 * dialog and opens the invite screen. onActivityResult hands activity results to the SsoHandler,
 * and the other two buttons share one fixed image through ShareUtils.
 */
package com.norsazo.favorite.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.PeopleAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.bean.UserInfo;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.share.OauthManager;
import com.norsazo.favorite.share.Sina;
import com.norsazo.favorite.share.SinaOauthListener;
import com.norsazo.favorite.utils.ShareUtils;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InviteFriendsActivity extends WaterfallActivity implements View.OnClickListener{
	
	/**
	 * Header views; onClick tells them apart by reference equality.
	 */
	private View inviteBySina;
	private View inviteByWeixin;
	private View inviteByTimeline;
	
	private Sina sina;
	private Weibo sinaWeibo;
	private ProgressDialog progressDialog;
	/**
	 * Holds this activity so that the anonymous Handler can use it as a Context.
	 */
	private Context context;
	/**
	 * Stays null until message 100 starts authorization.
	 */
	private SsoHandler ssoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);
		context = this;
		
		PeopleAdapter peopleAdapter = new PeopleAdapter(this);
		// The header is inflated with no parent and given to initAdapter so it appears above the
		// list; initView must search this same instance to find the buttons.
		View headView = LayoutInflater.from(this).inflate(R.layout.invite_select_type, null);
		initAdapter(peopleAdapter, true,false,headView);
		initView(headView);
		getData();
		
		setNeedMenu(true, false, null);
	}

	private void initView(View headView) {
		inviteBySina = headView.findViewById(R.id.invite_by_sina);
		inviteByWeixin = headView.findViewById(R.id.invite_by_weixin);
		inviteByTimeline = headView.findViewById(R.id.invite_by_timeline);
		inviteBySina.setOnClickListener(this);
		inviteByWeixin.setOnClickListener(this);
		inviteByTimeline.setOnClickListener(this);
	}
	
	final private int DATA_OK = 1;
	DataLoader dataLoader = new DataLoader();
	String url = "http://api.pins.example:8089/pin/recommendPeople";
	@Override
	public void getData() {
		HashMap<String,String> params = new HashMap<String, String>();
		// The request is always the same: 20 users from id 0, with no cursor kept between calls.
		params.put("count", "20");
		params.put("startId","0");
		String path = UrlUtility.getUrl(url, params);
		dataLoader.getData(path, this, this);
	}
	
	@Override
	public void onFinish(String source) {
		JSONObject object;
		try {
			object = new JSONObject(source);
			// If the LIST array is missing, getJSONArray throws and nothing is added, but hasMore
			// is still cleared and super.onFinish still runs.
			List<UserInfo> infos = UserInfo.parseJSONArrayToList(object.getJSONArray(LIST));
			setPeopleDataToPage(infos, R.layout.people_module);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Cleared after every response, whether or not parsing succeeded, so the list is treated
		// as one page.
		hasMore = false;
		super.onFinish(source);
	}

	@Override
	public void onClick(View v) {
		if(v == inviteBySina){
			Oauth2AccessToken accessToken = ShareUtils.readSinaAccessToken(context);
			// A missing or expired token sends the flow through authorization via message 100
			// instead of opening the invite screen.
			if (accessToken == null || !accessToken.isSessionValid()) {
				handler.sendEmptyMessage(100);
			}else {
				Intent intent = new Intent();
				intent.setClass(this, InviteShowActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(this, "invite", "Sina");
			}
		}else if(v == inviteByTimeline){ //分享到朋友圈
			ShareUtils shareUtils = ShareUtils.getInstance(this, ShareUtils.SnsType.Timelines,null);
			// The Timeline and Weixin buttons differ only in SnsType and the analytics label; both
			// pass 0 and the same image URL.
			shareUtils.shareImage(0, "http://images.pins.example/4ef0c6bd45a4deb57b9fbd9ac025706e_0012.jpg");
			MobclickAgent.onEvent(this, "invite", "TimeLine");
		}else if(v == inviteByWeixin){ //分享到微信好友
			ShareUtils shareUtils = ShareUtils.getInstance(this, ShareUtils.SnsType.Weixin,null);
			shareUtils.shareImage(0, "http://images.pins.example/4ef0c6bd45a4deb57b9fbd9ac025706e_0012.jpg");
			MobclickAgent.onEvent(this, "invite", "Weixin");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ssoHandler is null until authorization has begun, so earlier results are only passed to
		// the base class.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Code 100 is sent by onClick. This class never sends 110, but the handler is passed to
	 * SinaOauthListener.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100: //点击新浪绑定时
				// The dialog is indeterminate and cancelable, and is stored so that case 110 can
				// dismiss it.
				progressDialog = ProgressDialog.show(context, getString(R.string.msg_wait), getString(R.string.msg_linking), true, true);
				sina = ((Sina) OauthManager.getInstance().get(context, "sina"));
				sinaWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
				// Kept in a field so that onActivityResult can pass it the result of the SSO
				// activity.
				ssoHandler = new SsoHandler(InviteFriendsActivity.this, sinaWeibo);
				// 授权页面
				ssoHandler.authorize(new SinaOauthListener(context, handler, progressDialog, sina, "bind"));
				break;
			case 110: //返回信息
				// The dialog may be null or already closed, for example after the user cancels it,
				// so it is checked before dismissing.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				
				Intent intent = new Intent();
				intent.setClass(context, InviteShowActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(context, "invite", "Sina");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
