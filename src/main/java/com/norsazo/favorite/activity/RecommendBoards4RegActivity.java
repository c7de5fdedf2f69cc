/*
 * Second registration step: takes the tag IDs chosen on ChooseLoveActivity as a comma-joined
 * string extra, requests recommended boards for them and shows the result in the waterfall list
 * set up by the superclass. getData sends the string as the tagIds parameter, onFinish reads the
 * LIST array of the response into BoardInfo items, and Complete opens HomeActivity while back
 * closes this screen.
 */
package com.norsazo.favorite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.BoardModuleAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.bean.BoardInfo;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.home.HomeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册成功后，进入这个页面，需要带上标签ID列表过来
 */
public class RecommendBoards4RegActivity extends WaterfallActivity implements View.OnClickListener{
	private View back;
	private RelativeLayout complete;
	private BoardModuleAdapter adapter;
	
	private String url="http://android-api.norsazo.com:8089/pin/recommendBoard";
	
	/**
	 * 传递过来的标签ID
	 */
	private String tags;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_recommend_board);
		
		back = findViewById(R.id.back);
		complete = (RelativeLayout)findViewById(R.id.complete);
		
		complete.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// Null when the extra is absent; it is read before getData so that the request carries the
		// tags.
		tags=getIntent().getStringExtra(ChooseLoveActivity.SELECTED_TAG_ID_LIST);
		adapter = new BoardModuleAdapter(this);
		
		initAdapter(adapter,false,false);
		
		getData();
	}

	@Override
	public void getData() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("tagIds", tags);
		String path=UrlUtility.getUrl(url, params);
		dataLoader.getData(path, this, this);
	}
	
	@Override
	public void onFinish(String source) {
		// A JSON error skips the display step, but super.onFinish still runs.
		try {
			JSONObject json=new JSONObject(source);
			List<BoardInfo> infos=BoardInfo.parseJSONArrayToList(json.getJSONArray(LIST));
			setBoardDataToPage(infos, R.layout.board_module, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.onFinish(source);
	}
	@Override
	public void onClick(View v) {
		if(v==complete){
			// The analytics event is logged before HomeActivity starts; this screen itself is not
			// finished.
			MobclickAgent.onEvent(this, "registerStep", "complete");
			Intent intent = new Intent(this,HomeActivity.class);
			startActivity(intent);
		}else if(v==back){
			finish();
		}
	}

}
