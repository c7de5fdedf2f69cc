/*
 * Pages through users matching the parent search keyword. Each user is shown with a list of their
 * picture URLs. getData() sends the request, and onFinish passes the JSON to getData(String). That
 * method builds UserInfo objects, moves the lastUserId cursor forward and fills the people wall.
 */
package com.norsazo.favorite.search;

import android.os.Bundle;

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

public class SearchUserActivity extends WaterfallActivity implements DataLoader.DataListener{
	
	public static final String KEYWORD = "keyWord";
	private static final String LASTUSERID = "lastUserId";
	private String url = "http://api.example:8089/pin/searchPeople";
	private String keyword;

	@SuppressWarnings({ "unchecked"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_wall);
		
		keyword = getParentKeyword();
		
		PeopleAdapter adapter = new PeopleAdapter(this);
		initAdapter(adapter, true, true);

		getData();
	}
	
	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		if(!"".equals(keyword)){
			params.put(KEYWORD, String.valueOf(keyword));
		}
		params.put(LASTUSERID, String.valueOf(lastRequestId));
		String uri = UrlUtility.getUrl(url, params);
		// A new DataLoader is created for every request instead of using the inherited dataLoader
		// field that the sibling screens use.
		DataLoader dataLoader = new DataLoader();
		dataLoader.getData(uri, SearchUserActivity.this, this);
	}
	
	/**
	 * If any JSONException is thrown, nothing from this response is shown and the cursor stays
	 * where it was.
	 */
	public void getData(String json){
		try {
			JSONObject jobj = new JSONObject(json);
			List<UserInfo> userInfos=new ArrayList<UserInfo>();
			// The "list" value is read as a string and parsed again as an array, so a missing key
			// throws before any user is built.
			JSONArray jarray = new JSONArray(jobj.getString("list"));
			if(jarray != null){
				for (int i = 0; i < jarray.length(); i++) {
					UserInfo userInfo=new UserInfo();
					JSONObject jsobj = jarray.getJSONObject(i);
					// Entries whose uid is missing or null are skipped entirely.
					if(!jsobj.isNull("uid")){
						userInfo.setUid(jsobj.optInt("uid",0));
						userInfo.setUserName(jsobj.optString("userName", ""));
						userInfo.setHeadPic(jsobj.optString("headPic", ""));
						userInfo.setFollow(jsobj.optBoolean("isFollow"));
						// getJSONArray throws if "picUrlList" is absent, which abandons the whole
						// page rather than just this user.
						JSONArray picUrlList=jsobj.getJSONArray("picUrlList");	
						// When the list is empty, the user's pin list is left unset.
						if(picUrlList != null && picUrlList.length()>0){
							List<ImageInfo> userPinList=new ArrayList<ImageInfo>();
							for (int j = 0; j < picUrlList.length(); j++) {
								ImageInfo imageInfo=new ImageInfo();
								// Each element must be a JSON string; any other type makes the
								// cast throw a ClassCastException, which the catch below does not
								// handle.
								imageInfo.setUrl((String) picUrlList.get(j));
								userPinList.add(imageInfo);
							}
							userInfo.setUserPinList(userPinList);
						}
						userInfos.add(userInfo);
					}
				}
			}
			// The cursor is read only after all users are parsed, so a missing "lastUserId" throws
			// and the parsed users are not shown.
			lastRequestId = jobj.getInt("lastUserId");
			setPeopleDataToPage(userInfos, R.layout.people_module);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(String json) {
		// The response is parsed before the base onFinish runs.
		getData(json);
		super.onFinish(json);
	}
}
