/*
 * Shows a user's profile screen: a header with avatar, name, follow counts and a follow button,
 * above three tabs that each host a waterfall activity. onCreate inflates the header into the
 * static headView, and the tab activities pass that view to initAdapter. initViews then finds the
 * header's widgets. getData requests the profile JSON, and personalInfoListener hands the response
 * to updateUI, which fills the header and prefixes each tab label with its count.
 */
package com.norsazo.favorite.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.favorite.AbsTabActivity;
import com.norsazo.favorite.R;
import com.norsazo.favorite.clickEvent.FollowClick;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.TextViewUtils;
import com.norsazo.favorite.common.util.UrlUtility;
import com.waterfall.library.util.ImageFetcher;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivityNew extends AbsTabActivity {
	/**
	 * Read from the UID intent extra and 0 when absent; with 0 the request sends no uid and
	 * updateUI leaves the title untouched.
	 */
	private int uid;
	private ImageView headImg;
	private TextView nickName;
	private TextView followerTV, followingTV;
	private Button doFollowBtn;
	private TextView title;
	
	/**
	 * Both flags come from the profile JSON and default to false when the key is missing.
	 */
	private boolean isMy;
	private boolean isFollow;
	private Button back_btn;
	
	private DataLoader dataLoader = new DataLoader();

	public static final String UID = "uid";
	
	/********json parse key*************/
	public static final String USERNAME = "userName";
	public static final String BOARDS = "boardCount";
	public static final String PINS = "pinCount";
	public static final String LIKES = "likeCount";
	public static final String FOLLOWING = "following";
	public static final String FOLLOWER = "follower";
	public static final String IS_FOLLOW = "isFollow";
	public static final String IS_MY = "isMy";

	public static final String Tab1 = "图片墙";// 图片墙
	public static final String Tab2 = "收集";// 收集
	public static final String Tab3 = "喜欢";// 喜欢
	
	
	public static final String url = "http://android-api.service.example:8089/pin/personal";
	
	/**
	 * Static so the tab activities under this screen can pass this same header to initAdapter.
	 * It is replaced on every onCreate of this screen.
	 */
	public static View headView;
	/**
	 * tabIds and intents are parallel arrays, so tab i uses view tabIds[i] and activity
	 * intents[i]; updateUI relies on this order being boards, pins, likes.
	 */
	public PersonalActivityNew() {
		tabIds = new int[] { R.id.personal_tab1, R.id.personal_tab2,R.id.personal_tab3};
		intents = new Class[] {BoardListWaterfallActivity.class,
				PersonalPinActivity.class,PersonalLikeActivity.class};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, which looks up the header widgets on headView rather than on
		// the content view.
		headView = LayoutInflater.from(this).inflate(R.layout.personal_head, null);
		setContentView(R.layout.personal_new);
		uid = getIntent().getIntExtra(UID,0);// view 点击的用户id
		initViews();
		
		getData(uid);
	}

	@Override
	protected void initViews() {
		super.initViews();
		headImg = (ImageView)headView.findViewById(R.id.personal_userhead);
		nickName = (TextView)headView.findViewById(R.id.personal_username);
		followingTV = (TextView)headView.findViewById(R.id.personal_my_followed);
		followerTV = (TextView)headView.findViewById(R.id.personal_my_follower);
		doFollowBtn = (Button)headView.findViewById(R.id.personal_follow_btn);
		title = (TextView)headView.findViewById(R.id.personal_title);
	}
	
	
	
	/**
	 * For uid 42 the params are {uid=42} and UrlUtility appends them to url; for uid 0 the map
	 * stays empty.
	 */
	private void getData(int uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (uid != 0)
			params.put(UID, String.valueOf(uid));
		String path = UrlUtility.getUrl(url, params);
		dataLoader.getData(path, this, personalInfoListener);
	}



	/**
	 * The result arrives as a raw string that updateUI parses.
	 */
	DataLoader.DataListener personalInfoListener = new DataLoader.DataListener() {

		@Override
		public void onFinish(String source) {
			updateUI(source);
		}

		@Override
		public void onFail(String error) {
		}

	};

	private void updateUI(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// getString throws JSONException when headPic, userName, followingCount or
			// followerCount is missing, so every step after the failing key is skipped and the
			// catch only prints the trace.
			String head = json.getString("headPic");
			isMy = json.optBoolean(IS_MY, false);
			isFollow = json.optBoolean(IS_FOLLOW, false);

			ImageFetcher imageFetcher = new ImageFetcher(this);// 获取头像
			imageFetcher.loadImage(head, headImg);
			nickName.setText(json.getString(USERNAME));
			if (uid != 0) {
				// The name is shortened through TextViewUtils.subString with a limit of 8, and the
				// page suffix is appended.
				String title_str = TextViewUtils.subString(json.getString(USERNAME), 8);
				title_str += "的主页";
				title.setText(title_str);
			}
			followingTV.setText("关注:" + json.getString("followingCount"));
			followerTV.setText("粉丝:" + json.getString("followerCount"));
			// On the user's own profile the button is hidden; otherwise isFollow picks the
			// FollowClick type and the button text.
			if (isMy) {
				doFollowBtn.setVisibility(View.GONE);
			} else {
				if (isFollow) {
					doFollowBtn.setText(R.string.do_unfollow);
					doFollowBtn.setOnClickListener(
									new FollowClick(PersonalActivityNew.this,FollowClick.FollowType.UnFollowPersonal,
											uid, doFollowBtn, null,doFollowBtn));
				} else {
					doFollowBtn.setOnClickListener(
									new FollowClick(PersonalActivityNew.this,FollowClick.FollowType.FollowPersonal,
											uid, doFollowBtn, null,doFollowBtn));
					doFollowBtn.setText(R.string.do_follow);
				}
				doFollowBtn.setVisibility(View.VISIBLE);
			}
			
			// Counts use optInt with a default of 0, so for boardCount 5 the first tab reads "5"
			// followed by Tab1, and a missing key gives "0".
			TextView textView;
			textView = (TextView) findViewById(tabIds[0]);
			textView.setText(json.optInt(BOARDS, 0) + Tab1);
			textView = (TextView) findViewById(tabIds[1]);
			textView.setText(json.optInt(PINS, 0) + Tab2);
			textView = (TextView) findViewById(tabIds[2]);
			textView.setText(json.optInt(LIKES, 0) + Tab3);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
