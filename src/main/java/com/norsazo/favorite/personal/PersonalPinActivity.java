/*
 * Shows the pins a user has posted as a waterfall list. onCreate registers a PinAdapter, taking
 * PersonalActivityNew's shared header only when hosted there, reads the parent's uid, and asks for
 * the first page. onFinish receives each page, adds the parsed pins, picks the empty-state tips
 * and then defers to WaterfallActivity.onFinish.
 */
package com.norsazo.favorite.personal;

import android.os.Bundle;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.PinAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.util.UrlUtility;

import java.util.HashMap;
import java.util.List;

public class PersonalPinActivity extends WaterfallActivity {

	private int uid;
	private static final String url = "http://android-api.service.example:8089/pin/personalPin";
	private static String UID = "uid";// 用户id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_pin);
		// The shared header is PersonalActivityNew's; PersonalActivity shows its own above the tabs.
		initAdapter(new PinAdapter(this), true, true, getParent() instanceof PersonalActivityNew ? PersonalActivityNew.headView : null);
		// Set before getData so the first request already carries the user id.
		uid = getParentPersonalUid();
		getData();
	}

	/** 发Tab请求 **/
	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (uid != 0)
			params.put(UID, String.valueOf(uid));
		// The paging cursor lastRequestId and the picSize from WaterfallActivity go into every
		// request.
		params.put("lastPinId", String.valueOf(lastRequestId));
		params.put("picSize", String.valueOf(picSize));
		String path = UrlUtility.getUrl(url, params);
		dataLoader.getData(path, this, this);
	}

	/** Tab数据返回 **/
	@Override
	public void onFinish(String source) {
		isPersonalTab = true;
		// A null or empty response skips parsing, yet the tips are still set and super.onFinish is
		// still called.
		if ( source != null && !source.equals("")) {
			List<ImageInfo> imgInfolist = parsePictureWallImageInfos(source);
			setPinDataToPage(imgInfolist, R.layout.pin_module);
		}
		// Only the viewer's own pin tab gets the tip image and the "you" wording; other users get
		// the plain no-pins text.
		if (uid != Constant.USERID) {
			needTipsImage = false;
			tipsText = getString(R.string.no_pins);
		} else {
			needTipsImage = true;
			tipsText = getString(R.string.you_no_pins);
		}
		super.onFinish(source);
	}
}
