/*
 * Lists a user's boards in a waterfall on a personal page, paging by board id. uid comes from
 * getParentPersonalUid. getData sends uid when it is non-zero, along with lastBoardId. onFinish
 * stores the reply's lastBoardId minus one, turns on the adapter's extra module when isMy is set,
 * and places the boards. When the viewed user is not the logged-in one, onFinish also sets the
 * empty-state tips. A board created, edited or deleted from a started activity triggers onRefresh.
 */
package com.norsazo.favorite.personal;

import android.content.Intent;
import android.os.Bundle;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.BoardModuleAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.BoardInfo;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.upload.AddBoardActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardListWaterfallActivity extends WaterfallActivity {

	private static final String UID = "uid";

	private static final String LAST_BOARD_ID = "lastBoardId";

	private static final String IS_MY = "isMy";

	private int  uid;

	private static final String url = "http://api.pinwall.example:8089/pin/boardList";

	private boolean isMy;

	private BoardModuleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_boards);
		adapter = new BoardModuleAdapter(this);
		// The shared header is PersonalActivityNew's; PersonalActivity shows its own above the tabs.
		initAdapter(adapter, true, true, getParent() instanceof PersonalActivityNew ? PersonalActivityNew.headView : null);
		// Must be read before getData, because the first request depends on it.
		uid = getParentPersonalUid();
		getData();
	}


	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A uid of 0 sends no uid key at all.
		if(uid != 0){
			params.put(UID, String.valueOf(uid));
		}
		params.put(LAST_BOARD_ID, String.valueOf(lastRequestId));

		String path = UrlUtility.getUrl(url, params);
		dataLoader.getData(path, this, this);
	}


	@Override
	public void onFinish(String source) {
		try {
			JSONObject jobj = new JSONObject(source);

			// For example, a reply with lastBoardId 40 sets lastRequestId to 39, which is sent as
			// lastBoardId on the next page. A reply without the key or with invalid JSON is
			// printed, and no boards are placed.
			lastRequestId = jobj.getInt(LAST_BOARD_ID) - 1;
			isMy = jobj.optBoolean(IS_MY, false);
			adapter.setNeedExtraModule(isMy);
			List<BoardInfo> infos = BoardInfo.parseJSONArrayToList(jobj
					.getJSONArray(LIST));
			setBoardDataToPage(infos, R.layout.board_module);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For another user's boards, the empty state shows the no_boards text without an image.
		// These fields are set before super.onFinish runs.
		if(uid != Constant.USERID){
			isPersonalTab = true;
			needTipsImage=false;
			tipsText = getString(R.string.no_boards);
		}
		super.onFinish(source);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A board created from request 1, or edited or deleted from request 2, reloads from the
		// first page. This method never calls super.
		if (requestCode == 1 && resultCode == AddBoardActivity.RESULT_CREATED) {
			onRefresh();
		}
		if (requestCode == 2
				&& (resultCode == AddBoardActivity.RESULT_EDITED || resultCode == AddBoardActivity.RESULT_DELETED)) {
			onRefresh();
		}
	}
}
