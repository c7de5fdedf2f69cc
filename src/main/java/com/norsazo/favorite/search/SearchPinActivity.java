/*
 * Pages through pins matching the parent search keyword and adds them to the base class's picture
 * wall. The last pin id is sent so each call continues from the previous page, and the base class
 * supplies the picture size.
 */
package com.norsazo.favorite.search;

import android.os.Bundle;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.PinAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.util.UrlUtility;

import java.util.HashMap;
import java.util.List;

public class SearchPinActivity extends WaterfallActivity {
	
	private static final String url = "http://api.example:8089/pin/searchPin";
	private static String KEYWORD = "keyWord";
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_pin);
		
		initAdapter(new PinAdapter(this), true, true);
		
		// 从搜索页面得到输入的字符串
		keyword = getParentKeyword();
		
		getData();
	}
	
	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		if(!"".equals(keyword)){
			params.put(KEYWORD, String.valueOf(keyword));
		}
		// lastRequestId is the paging cursor. This class never sets it, so any advance of the
		// cursor happens in parsing or base-class code.
		params.put("lastPinId", String.valueOf(lastRequestId));
		params.put("picSize", String.valueOf(picSize));
		String uri = UrlUtility.getUrl(url, params);
		dataLoader.getData(uri, SearchPinActivity.this, this);
	}
	
	@Override
	public void onFinish(String json) {
		// A null or empty response skips parsing, but the base onFinish is still called.
		if(json != null && !json.equals("")){
			List<ImageInfo> imageInfos = parsePictureWallImageInfos(json);
			setPinDataToPage(imageInfos, R.layout.pin_module);
		}
		super.onFinish(json);
	}
}
