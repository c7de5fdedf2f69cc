/*
 * Shows a search screen with three tabs: collections, picture walls and users. The constructor
 * fills the base class's tab id and activity class arrays. onCreate registers with the
 * application, reads the keyword from the launching intent and binds the views. It then asks the
 * server how many hits each category has. onFinish writes those counts into the tab labels, and
 * getKeyword exposes the keyword.
 */
package com.norsazo.favorite.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsazo.favorite.AbsTabActivity;
import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.R;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.UrlUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AbsTabActivity implements View.OnClickListener, DataLoader.DataListener{
	
	public static final String KEYWORD = "keyword";
	String keyword;
	private View back_btn;
	private TextView title,tab1, tab2, tab3;

	protected DataLoader dataLoader = new DataLoader();

	/**
	 * Both arrays are listed in the same order, so position 0 holds search_tab1 with
	 * SearchPinActivity, position 1 the board search and position 2 the user search.
	 */
	public SearchActivity() {
		tabIds = new int[] {
				R.id.search_tab1, 
				R.id.search_tab2,
				R.id.search_tab3
				};
		intents = new Class[]{
				SearchPinActivity.class, 
				SearchBoardActivity.class, 
				SearchUserActivity.class};
	}
	
	public static final String Tab1 = "收集";
	public static final String Tab2 = "图片墙";
	public static final String Tab3 = "用户";
	/**
	 * These counts are static, so they are shared by every SearchActivity instance and keep the
	 * last response's values after the screen closes.
	 */
	private static int searchPinCount = 0;
	private static int searchBoardCount = 0;
	private static int searchUserCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		//应用退出
		FavoriteApplication.getInstance().addActivity(this);
		
		// If the intent has no such extra this is null, and the title below then reads "搜索 -
		// null".
		keyword = getIntent().getStringExtra(KEYWORD);
		
		setNeedMenu(false, true, null);
		
		// initViews must run before getData so the tab TextViews exist when onFinish writes to
		// them.
		initViews();
		getData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		back_btn = this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		title = (TextView)this.findViewById(R.id.search_title);
		title.setText("搜索 - " + keyword);
		tab1 = (TextView)this.findViewById(R.id.search_tab1);
		tab2 = (TextView)this.findViewById(R.id.search_tab2);
		tab3 = (TextView)this.findViewById(R.id.search_tab3);
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FavoriteApplication.getInstance().removeActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == back_btn){
			finish();
		}
	}

	private void getData(){
		HashMap<String, String> params = new HashMap<String, String>();
		// The request parameter is "keyWord", which is not the same spelling as the intent extra
		// name KEYWORD.
		params.put("keyWord", keyword);
		String path = UrlUtility.getUrl("http://api.example:8089/pin/searchCount", params);
		dataLoader.getData(path, SearchActivity.this, this);
	}
	
	@Override
	public void onFinish(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			// optInt falls back to 0 when a count is missing or not numeric, so a partial response
			// still labels every tab.
			searchPinCount = jsonObj.optInt("searchPinCount",0);
			searchBoardCount = jsonObj.optInt("searchBoardCount",0);
			searchUserCount = jsonObj.optInt("searchUserCount",0);
			// The count goes in front of the tab name, so a count of 12 shows as "12收集".
			tab1.setText(String.valueOf(searchPinCount)+Tab1);
			tab2.setText(String.valueOf(searchBoardCount)+Tab2);
			tab3.setText(String.valueOf(searchUserCount)+Tab3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(String error) {
		
	}
}
