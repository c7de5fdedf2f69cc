/*
 * Shows one pin. A thumbnail passed in the intent appears at once, then the detail request fills
 * in the full image, the head picture, the description, the counts and the board. Taps open the
 * big image, the personal page or the board page. The four share buttons go through ShareUtils
 * with this activity's handler, which for Sina can start an SSO authorisation and then retry the
 * share.
 */
package com.norsazo.favorite.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.personal.BigImageActivity;
import com.norsazo.favorite.personal.BoardDetailActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.share.OauthManager;
import com.norsazo.favorite.share.Sina;
import com.norsazo.favorite.share.SinaOauthListener;
import com.norsazo.favorite.utils.ShareUtils;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详情：图片、描述、用户与图片墙、计数，查看大图和分享
 */
public class PinDetailActivity extends BaseActivity implements View.OnClickListener, DataLoader.DataListener {
	private static final String URL = "http://api.pinwall.example:8089/pin/pinDetail";

	private int pinId;
	/**
	 * Null until a detail answer with pinId arrives, and every click except back is ignored while
	 * it is null.
	 */
	private ImageInfo pin;
	private ImageView image, userHead;
	private TextView descript, counts, userName, board;
	private View user, back, shareSina, shareQzone, shareWeixin, shareTimeline;
	private ProgressDialog progressDialog;
	/**
	 * Set when the Sina authorisation starts; onActivityResult needs it to finish that login.
	 */
	private SsoHandler ssoHandler;

	/**
	 * 100: no valid Sina token, so authorise (and bind) first; 110: authorised, share again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// An indeterminate, cancelable wait dialog shown while linking; case 110 dismisses
				// it.
				progressDialog = ProgressDialog.show(PinDetailActivity.this, getString(R.string.msg_wait),
						getString(R.string.msg_linking), true, true);
				Sina sina = (Sina) OauthManager.getInstance().get(PinDetailActivity.this, "sina");
				Weibo weibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
				ssoHandler = new SsoHandler(PinDetailActivity.this, weibo);
				// The listener gets this handler and the dialog, so it can post the outcome back
				// here.
				ssoHandler.authorize(new SinaOauthListener(PinDetailActivity.this, handler, progressDialog, sina, "bind"));
				break;
			case 110:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Retries the Sina share now that authorisation is done.
				share(ShareUtils.SnsType.Sina);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_detail);
		pinId = getIntent().getIntExtra("pinId", 0);
		image = (ImageView) findViewById(R.id.pin_detail_image);
		userHead = (ImageView) findViewById(R.id.pin_detail_userhead);
		descript = (TextView) findViewById(R.id.pin_detail_descript);
		counts = (TextView) findViewById(R.id.pin_detail_counts);
		userName = (TextView) findViewById(R.id.pin_detail_user_name);
		board = (TextView) findViewById(R.id.pin_detail_board);
		user = findViewById(R.id.pin_detail_user);
		back = findViewById(R.id.back_btn);
		shareSina = findViewById(R.id.share_sina);
		shareQzone = findViewById(R.id.share_qzone);
		shareWeixin = findViewById(R.id.share_weixin);
		shareTimeline = findViewById(R.id.share_timeline);
		// All eight views share this one listener, which tells them apart by identity in onClick.
		for (View v : new View[] { image, user, board, back, shareSina, shareQzone, shareWeixin, shareTimeline }) {
			v.setOnClickListener(this);
		}
		// The thumbnail from the previous screen shows while the full detail loads.
		imageFetcher.loadImage(getIntent().getStringExtra("thumbImage"), image);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pinId", String.valueOf(pinId));
		// The pin id goes into the query, along with the access token that UrlUtility adds for a
		// logged-in user; the answer arrives in onFinish or onFail.
		new DataLoader().getData(UrlUtility.getUrl(URL, params), this, this);
	}

	@Override
	public void onFinish(String source) {
		try {
			JSONObject json = new JSONObject(source);
			// An answer without pinId, such as a JSON error object, is treated as a failure, and
			// pin stays as it was.
			if (!json.has("pinId")) {
				onFail(source);
				return;
			}
			pin = ImageInfo.createImageInfoFromJSON(json);
		} catch (JSONException e) {
			onFail(source);
			return;
		}
		// The full image replaces the thumbnail in the same view.
		imageFetcher.loadImage(pin.getUrl(), image);
		imageFetcher.loadImage(pin.getHeadUrl(), userHead);
		descript.setText(pin.getDescript());
		// With 3 likes, 5 repins and 2 comments this reads 喜欢 3 · 转采 5 · 评论 2.
		counts.setText("喜欢 " + pin.getLikes() + " · 转采 " + pin.getPins() + " · 评论 " + pin.getCommentCount());
		userName.setText(pin.getUsername());
		board.setText("收集到：" + pin.getBoardName());
	}

	@Override
	public void onFail(String msg) {
		Toast.makeText(this, R.string.load_data_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (pin == null) {
			return;
		} else if (v == image) {
			Intent intent = new Intent(this, BigImageActivity.class);
			intent.putExtra("bigImageUrl", pin.getUrl());
			intent.putExtra("fromLink", pin.getLink());
			startActivity(intent);
		} else if (v == user) {
			startActivity(new Intent(this, PersonalActivity.class).putExtra("uid", pin.getUserId()));
		} else if (v == board) {
			startActivity(new Intent(this, BoardDetailActivity.class).putExtra(BoardDetailActivity.BOARD_ID, pin.getBoardId()));
		} else if (v == shareSina) {
			share(ShareUtils.SnsType.Sina);
		} else if (v == shareQzone) {
			share(ShareUtils.SnsType.Qzone);
		} else if (v == shareWeixin) {
			share(ShareUtils.SnsType.Weixin);
		} else if (v == shareTimeline) {
			share(ShareUtils.SnsType.Timelines);
		}
	}

	private void share(ShareUtils.SnsType sns) {
		// Shares by pin id and full image url; the handler lets the Sina path ask for
		// authorisation through case 100.
		ShareUtils.getInstance(this, sns, handler).shareImage(pinId, pin.getUrl());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			// Forwards every activity result once a Sina authorisation has started, so the SSO
			// login can finish.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
