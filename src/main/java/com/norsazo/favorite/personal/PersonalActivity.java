/*
 * Profile screen for the user id passed in the intent. It requests the profile JSON and hands the
 * response through `handler` to `updateUI`. `updateUI` fills in the head picture, name, follow
 * counts, follow/unfollow button and the three tab labels with their counts. The constructor pairs
 * each tab view id with the activity it opens, for the base tab class. Comparing the id with
 * `Constant.USERID` decides whether the menu and settings buttons or a back button are shown.
 */
package com.norsazo.favorite.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.favorite.AbsTabActivity;
import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.R;
import com.norsazo.favorite.clickEvent.FollowClick;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.TextViewUtils;
import com.norsazo.favorite.common.util.UrlUtility;
import com.waterfall.library.util.ImageFetcher;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends AbsTabActivity implements
		View.OnClickListener {

	/**
	 * Defaults to 0 when the intent has no `uid` extra. With 0, the request is sent without a
	 * `uid` parameter and the title is not changed.
	 */
	private int uid;

	public static final String Tab1 = "图片墙";
	public static final String Tab2 = "收集";
	public static final String Tab3 = "喜欢";
	public static final String IS_FOLLOW = "isFollow";
	public static final String IS_MY = "isMy";
	private boolean isFollow;
	private boolean isMy;

	private ImageView headImg;
	private TextView nickName, followingTV, followerTV;
	private Button doFollowBtn;
	private TextView title;

	public static final String USERNAME = "userName";
	public static final String FOLLOWING = "following";
	public static final String FOLLOWER = "follower";
	public static final String PINS = "pinCount";
	public static final String LIKES = "likeCount";
	public static final String BOARDS = "boardCount";
	public static final String UID = "uid";
	public static final int DATA_OK = 1;
	public static final int FOLLOW_USER = 102;
	public static final int FOLLOW_BOARD = 103;
	private View back_btn, left_menu_btn, set_btn;

	private DataLoader dataLoader = new DataLoader();

	/**
	 * `tabIds` and `intents` are parallel arrays: tab i opens activity i. `updateUI` also relies
	 * on this order to label boards, pins and likes.
	 */
	public PersonalActivity() {
		tabIds = new int[] { R.id.personal_tab1, R.id.personal_tab2,
				R.id.personal_tab3 };

		intents = new Class[] { BoardListWaterfallActivity.class,
				PersonalPinActivity.class, PersonalLikeActivity.class };
	}

	public static final String url = "http://api.app.example:8089/pin/personal";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		FavoriteApplication.getInstance().addActivity(this);
		uid = getIntent().getIntExtra(PersonalActivity.UID, 0);
		if (uid == Constant.USERID)
			setNeedMenu(true, false, null);
		initViews();
		getData(uid);
	}

	/**
	 * The `uid` parameter is omitted when it is 0, so the server gets no user id from this screen.
	 */
	private void getData(int uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (uid != 0)
			params.put(PersonalActivity.UID, String.valueOf(uid));

		String path = UrlUtility.getUrl(url, params);
		this.dataLoader.getData(path, this,
				this.personalInfoListener);
	}

	@Override
	protected void initViews() {
		super.initViews();
		headImg = (ImageView) findViewById(R.id.personal_userhead);
		nickName = (TextView) findViewById(R.id.personal_username);
		followingTV = (TextView) findViewById(R.id.personal_my_followed);
		followerTV = (TextView) findViewById(R.id.personal_my_follower);
		doFollowBtn = (Button) findViewById(R.id.personal_follow_btn);
		followingTV.setOnClickListener(this);
		followerTV.setOnClickListener(this);
		title = (TextView) findViewById(R.id.personal_title);
		back_btn = findViewById(R.id.back_btn);
		left_menu_btn = findViewById(R.id.show_left_menu_btn);
		set_btn = findViewById(R.id.set_btn);
		if (uid == Constant.USERID) {
			left_menu_btn.setVisibility(View.VISIBLE);
			set_btn.setVisibility(View.VISIBLE);
			set_btn.setOnClickListener(this);
			back_btn.setVisibility(View.GONE);
		} else {
			left_menu_btn.setVisibility(View.GONE);
			back_btn.setVisibility(View.VISIBLE);
			back_btn.setOnClickListener(this);
		}

	}

	/**
	 * Sends the raw response body through `handler` so that `updateUI` runs on the main thread.
	 * `onFail` does nothing, so on failure the views keep their layout defaults.
	 */
	DataLoader.DataListener personalInfoListener = new DataLoader.DataListener() {

		@Override
		public void onFinish(String source) {
			PersonalActivity.this.handler.sendMessage(handler.obtainMessage(
					DATA_OK, source));
		}

		@Override
		public void onFail(String msg) {
		}

	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case PersonalActivity.DATA_OK:
				updateUI((String) msg.obj);
				break;

			}
		};
	};

	/**
	 * Every required field read uses `getString`, so a missing key throws and skips the rest of
	 * the update. If `headPic` is absent, nothing at all is set. Optional flags and counts fall
	 * back to false or 0.
	 */
	private void updateUI(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String head = json.getString("headPic");
			isMy = json.optBoolean(IS_MY, false);
			isFollow = json.optBoolean(IS_FOLLOW, false);
			ImageFetcher imageFetcher = new ImageFetcher(this);
			imageFetcher.loadImage(head, headImg);
			nickName.setText(json.getString(USERNAME));
			// For the user's own profile, the name and head picture are copied into the shared
			// `Constant` fields and the left menu views are refreshed.
			if (isMy) {
				Constant.USERNAME = json.getString(USERNAME);
				Constant.HEADPIC = head;
				((TextView) findViewById(R.id.left_nickname))
						.setText(Constant.USERNAME);
				imageFetcher.loadImage(Constant.HEADPIC,(ImageView) findViewById(R.id.left_userhead));
				
			}
			if (uid != 0) {
				// The title shows the name shortened to 8 by `TextViewUtils.subString`, followed
				// by the "的主页" suffix.
				String title_str = TextViewUtils.subString(
						json.getString(USERNAME), 8);
				title_str = title_str + "的主页";
				title.setText(title_str);
			}
			followingTV.setText("关注:" + json.getString("followingCount"));
			followerTV.setText("粉丝:" + json.getString("followerCount"));
			if (isMy) {
				doFollowBtn.setVisibility(View.GONE);
			} else {
				// A new `FollowClick` replaces the button's listener on each update. `isFollow`
				// decides whether the click will follow or unfollow.
				if (isFollow) {
					doFollowBtn.setText(R.string.do_unfollow);
					doFollowBtn
							.setOnClickListener(new FollowClick(
									PersonalActivity.this,
									FollowClick.FollowType.UnFollowPersonal, uid,
									doFollowBtn, null, doFollowBtn));
				} else {
					doFollowBtn.setOnClickListener(new FollowClick(
							PersonalActivity.this, FollowClick.FollowType.FollowPersonal,
							uid, doFollowBtn, null, doFollowBtn));
					doFollowBtn.setText(R.string.do_follow);
				}

				doFollowBtn.setVisibility(View.VISIBLE);
			}
			TextView textView = (TextView) findViewById(tabIds[0]);
			// Each label is the count followed by the tab name, so `boardCount` 12 gives "12图片墙".
			// A missing count shows 0.
			textView.setText(json.optInt(PersonalActivity.BOARDS, 0)
					+ PersonalActivity.Tab1);
			textView = (TextView) findViewById(tabIds[1]);
			textView.setText(json.optInt(PersonalActivity.PINS, 0)
					+ PersonalActivity.Tab2);
			textView = (TextView) findViewById(tabIds[2]);
			textView.setText(json.optInt(PersonalActivity.LIKES, 0)
					+ PersonalActivity.Tab3);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getUserId() {
		return uid;
	}

	@Override
	public void onClick(View v) {
		if (v == followingTV) {
			Intent intent = new Intent(PersonalActivity.this,
					FollowsActivity.class);
			intent.putExtra(PersonalActivity.UID, uid);
			intent.putExtra("method", FOLLOWING);
			intent.putExtra("name", nickName.getText());
			startActivity(intent);
		} else if (v == followerTV) {
			Intent intent = new Intent(PersonalActivity.this,
					FollowsActivity.class);
			intent.putExtra("name", nickName.getText());
			intent.putExtra(PersonalActivity.UID, uid);
			intent.putExtra("method", FOLLOWER);
			startActivity(intent);
		} else if (v == back_btn) {
			finish();
		} else if (v == set_btn) {
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
		}
	}
}
