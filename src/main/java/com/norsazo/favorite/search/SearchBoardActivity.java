/*
 * Pages through boards that match the parent search screen's keyword. Each response moves the
 * lastRequestId cursor forward, so the next getData call asks for the boards after the last one
 * shown. Parsed boards are handed to the base class's waterfall page.
 */
package com.norsazo.favorite.search;

import android.os.Bundle;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.BoardModuleAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.bean.BoardInfo;
import com.norsazo.favorite.common.util.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBoardActivity extends WaterfallActivity {
	private static final String url = "http://api.example:8089/pin/searchBoard";
	private static final String KEYWORD = "keyWord";
	private static final String LAST_BOARD_ID = "lastBoardId";
	private String keyword;
	private BoardModuleAdapter adapter;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_list);
		
		// The keyword is read before getData runs because getData puts it into the query.
		keyword = getParentKeyword();
		adapter = new BoardModuleAdapter(this); 
		// The adapter is set up before the first request so that onFinish has somewhere to put
		// results.
		initAdapter(adapter, true, true);
		
		getData();
	}
	
	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A blank keyword leaves the parameter out, so the server gets only the paging cursor.
		if(!"".equals(keyword)){
			params.put(KEYWORD, String.valueOf(keyword));
		}
		params.put(LAST_BOARD_ID, String.valueOf(lastRequestId));
		String uri = UrlUtility.getUrl(url, params);
		dataLoader.getData(uri, SearchBoardActivity.this, this);
	}

	@Override
	public void onFinish(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// If "lastBoardId" is missing, getInt throws and the list is never parsed, but
			// super.onFinish below still runs.
			lastRequestId = jsonObject.getInt("lastBoardId");
			List<BoardInfo> boardInfos = BoardInfo.parseJSONArrayToList(jsonObject.getJSONArray(LIST));
			setBoardDataToPage(boardInfos, R.layout.board_module);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onFinish(json);
	}
}
