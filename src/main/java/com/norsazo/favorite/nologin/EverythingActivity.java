/*
 * Shows the hot pins of one category in a waterfall, paging by a startId value that the server
 * returns. The category id and title come from the launching Intent. getData(Message) with a
 * non-null message switches category: arg1 is the new id and obj the title, and the list is
 * cleared first. onFinish appends the parsed pins and stores the reply's startId for the next
 * request, and onRefresh zeroes it before reloading. Back must be pressed twice within two seconds
 * to finish.
 */
package com.norsazo.favorite.nologin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.PinAdapter;
import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.norsazo.favorite.common.util.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EverythingActivity extends WaterfallActivity implements BaseActivity.MenuGetData {

	private static final String CATEGORY_ID = "categoryId";
	
	private static final String LAST_START_ID = "startId";
	
	private int categoryId;
	
	private String title;

	private PinAdapter adapter;

	/**
	 * Held as a double, so it is sent as text such as "0.0" for the first page.
	 */
	private double startId = 0;

	private long exitTime = 0;
	
	private static final String url = "http://api.pinwall.example:8089/pin/hotPin";
	
	/**
	 * Every message posted here, whatever its what, reloads through getData(msg).
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getData(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_pins);
		FavoriteApplication.getInstance().addActivity(this);
		// Falls back to 0 when the Intent has no category extra.
		categoryId = getIntent().getIntExtra(CATEGORY_ID, 0);
		title = getIntent().getStringExtra("title");
		adapter = new PinAdapter(this);
		initAdapter(adapter, true, true);
		setNeedMenu(true, this);
		getData();
	}
	
	@Override
	public void getData(Message msg) {
		if (msg != null) {
			// Another category starts at its first page, at the top, with both pulls and no
			// footer, and the first page replaces the list.
			mAdapterView.setSelection(0);
			startId = 0;
			isFresh = true;
			categoryId = msg.arg1;
			title = (String) msg.obj;
			// Clearing and notifying before the request keeps the old category's pins off screen
			// while the new page loads.
			adapter.reomveAllImage();
			adapter.notifyDataSetChanged();
			if (noMoreView != null) {
				mAdapterView.removeFooterView(noMoreView);
				noMoreView = null;
			}
			mAdapterView.setPullLoadEnable(true);
			mAdapterView.setPullRefreshEnable(true);
			mAdapterView.setPullUnable(false);
		}
		TextView squareTitle = (TextView) findViewById(R.id.square_title);
		// A null or blank title keeps whatever text the title view already shows.
		if (title != null && title.trim().length() > 0)
			squareTitle.setText(title);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(CATEGORY_ID, String.valueOf(categoryId));
		// On a category switch this is 0 again, so the first page of the new category is
		// requested.
		params.put(LAST_START_ID, String.valueOf(startId));
		params.put("picSize", String.valueOf(picSize));
		String path = UrlUtility.getUrl(url, params);
		System.out.println("path:" + path);
		dataLoader.getData(path, this, this);
	}

	@Override
	public void getData() {
		// With a null message the current category and startId are kept, so this either loads the
		// next page or, with startId 0, the first one.
		getData(null);
	}

	@Override
	public void onFinish(String source) {
		if(source != null && !source.equals("")){
			List<ImageInfo> imageInfos = parsePictureWallImageInfos(source);
			setPinDataToPage(imageInfos,R.layout.pin_module);
			try {
				JSONObject jobj = new JSONObject(source);
				// A reply without startId resets it to 0, and the next load asks for the first
				// page again. If parsing fails, the previous startId is kept.
				startId = jobj.optDouble(LAST_START_ID, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onFinish(source);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			flag = true;
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				FavoriteApplication.getInstance().clearAll();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Zeroes startId before the base refresh, so any request it triggers sends 0.0.
	 */
	public void onRefresh() {
		startId = 0;
		super.onRefresh();
	}
}
