/*
 * Shows a paged list of the users who follow, or are followed by, either the current user or the
 * user whose uid the launching intent carries. onCreate builds the layout and a people adapter,
 * then calls getData. getData builds the request URL from the intent's method and uid extras plus
 * the inherited lastRequestId cursor, and hands it to DataLoader with this activity as listener.
 * When the response arrives, onFinish parses the JSON into UserInfo objects, gives them to the
 * page and stores the returned cursor for the next request, before the base class's own onFinish
 * runs.
 */
package com.norsazo.favorite.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.PeopleAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.bean.UserInfo;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.UrlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的和关注我的页面
 */
public class FollowsActivity extends WaterfallActivity implements DataLoader.DataListener {

	/**
	 * Values of the METHOD extra; getData treats any value other than FOLLOWER as the following
	 * list.
	 */
	public static final String FOLLOWER = "follower";
	public static final String FOLLOWING = "following";
	public static final String METHOD = "method";
	/**
	 * Serves both as the request parameter carrying the paging cursor and as the response field
	 * the next cursor is read from.
	 */
	private static final String LASTUSERID = "lastUserId";

	private TextView textView;
	private View backBtn;
	
	/**
	 * Intent extra holding the target user's id; also the key of each user's id in the response
	 * entries.
	 */
	public static final String UID = "uid";
	public static final String NAME = "name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_list);
		initView();
		PeopleAdapter peopleAdapter = new PeopleAdapter(this);
		initAdapter(peopleAdapter,true,true);
		// initView must run first, since getData writes the title into textView.
		getData();
	}

	private void initView() {
		textView = (TextView) findViewById(R.id.square_title);
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 请求数据
	 */
	@Override
	public void getData() {
		// The launching intent must carry extras with a METHOD string, or this line or the equals
		// below throws.
		String method = getIntent().getExtras().getString(METHOD);
		int uid = getIntent().getExtras().getInt(UID, 0);
		//判断是我的还是uid对应的人的
		String isMy = "我的";
		// A uid of 0 or a missing uid means the current user; otherwise the title prefix comes
		// from the NAME extra.
		if(uid>0){
			isMy = getIntent().getExtras().getString(NAME)+"的";
		}
		
		String url;
		if (method.equals(FOLLOWER)) { //关注我的
			url = "http://api.pins.example:8089/pin/follower";
			textView.setText(isMy+getString(R.string.my_follower));
		} else { //我关注的
			url = "http://api.pins.example:8089/pin/following";
			textView.setText(isMy+getString(R.string.my_followed));
		}
		
		HashMap<String,String> params = new HashMap<String, String>();
		// The uid parameter is left out entirely for the current user.
		if(uid>0){
			params.put("uid", String.valueOf(uid));
		}
		params.put(LASTUSERID, String.valueOf(this.lastRequestId));
		
		url = UrlUtility.getUrl(url,params);
		DataLoader dataLoader = new DataLoader();
		dataLoader.getData(url, this, this);

	}

	public void getData(String source) {
		JSONObject listJson;
		try {
			listJson = new JSONObject(source);
			List<UserInfo> list = new ArrayList<UserInfo>();
			JSONArray jsonArray = new JSONArray(listJson.getString("list"));
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					UserInfo info = new UserInfo();
					JSONObject json = jsonArray.getJSONObject(i);
					// Entries whose uid is absent or JSON null are skipped and never reach the
					// list.
					if (!json.isNull(UID)) {
						info.setUid(json.optInt(UID, 0));
						info.setUserName(json.optString("userName", ""));
						info.setHeadPic(json.optString("headPic", ""));
						info.setFollow(json.optBoolean("isFollow"));
						// getJSONArray throws when picUrlList is missing, which drops the whole
						// response in the catch below, leaving the cursor unchanged.
						JSONArray picUrlList = json.getJSONArray("picUrlList");
						if (picUrlList != null && picUrlList.length() > 0) {
							List<ImageInfo> userPinList = new ArrayList<ImageInfo>();
							for (int j = 0; j < picUrlList.length(); j++) {
								ImageInfo imageInfo = new ImageInfo();
								imageInfo.setUrl((String) picUrlList.get(j));
								userPinList.add(imageInfo);
							}
							info.setUserPinList(userPinList);
						}
						list.add(info);
					}
				}
			}
			setPeopleDataToPage(list, R.layout.people_module);
			// The cursor is updated only after the page has been filled; it becomes 1 when the
			// response has no lastUserId.
			lastRequestId = listJson.optInt(LASTUSERID, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(String source) {

		// Parsing runs before the base class handles the finish.
		getData(source);
		super.onFinish(source);
	}
}
