/*
 * Screen for inviting friends through Sina. It fetches one server response holding two user lists.
 * `snsUser` is split into fixed-size pages shown as swipeable grids with a dot indicator, and
 * `diguUser` goes to the inherited people list. Tapping a grid cell toggles an "@nickname" mention
 * in the invite text, and the send button shares that text through `ShareUtils`. The shared
 * `handler` ties the flow together: message `DATA_OK` builds the pages, 100 starts SSO
 * authorization, and 110 dismisses the dialog and sends the share again. `onActivityResult` hands
 * the authorization result back to the `SsoHandler`.
 */
package com.norsazo.favorite.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.adapter.PeopleAdapter;
import com.norsazo.favorite.base.WaterfallActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.bean.UserInfo;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.common.view.DefaultImageView;
import com.norsazo.favorite.share.OauthManager;
import com.norsazo.favorite.share.Sina;
import com.norsazo.favorite.share.SinaOauthListener;
import com.norsazo.favorite.utils.ProgressDialogUtils;
import com.norsazo.favorite.utils.ShareUtils;
import com.waterfall.library.util.ImageFetcher;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteShowActivity extends WaterfallActivity implements
		View.OnClickListener, DataLoader.DataListener {

	LayoutInflater layoutInflater;
	/**
	 * Message code used to carry the raw `snsUser` array from `onFinish` to `handler`, where the
	 * pages are built.
	 */
	private final int DATA_OK = 1;
	ProgressDialog progressDialog;
	private ViewPager viewPager;
	DataLoader dataLoader = new DataLoader();
	Context context;
	String url = "http://api.app.example:8089/pin/inviteFriends";
	private LinearLayout point_ll;
	/**
	 * Index of the page whose dot is currently highlighted; `setCurrentPoint` reads it to clear
	 * the old dot before storing the new one.
	 */
	int currentIndex = 0;
	private Sina sina;
	private View leftBtn, backBtn;
	public ArrayList<Fragment> mFragments;
	private EditText inviteContent;
	private TextView invitePageTitle;
	private View sendInviteBtn;
	/** sina微博API接口调用对象 */
	private Weibo sinaWeibo;

	/** 用来实现用户SSO授权的Handler句柄 */
	private SsoHandler ssoHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);
		layoutInflater = LayoutInflater.from(this);
		View headView = layoutInflater.inflate(R.layout.invite_friends_show,
				null);
		// `initView` must run before `initAdapter`, since the header view passed there has already
		// had its pager, dot row and send button looked up.
		this.initView(headView);
		PeopleAdapter peopleAdapter = new PeopleAdapter(this);
		this.initAdapter(peopleAdapter, false, false, headView);
		// `context` has to be set before `getData`, because `getData` shows its progress dialog
		// with it.
		this.context = this;
		this.getData();
	}

	private void initView(View v) {
		this.backBtn = this.findViewById(R.id.back_btn);
		this.backBtn.setVisibility(View.VISIBLE);
		this.leftBtn = this.findViewById(R.id.show_left_menu_btn);
		this.leftBtn.setVisibility(View.GONE);
		invitePageTitle = (TextView) this.findViewById(R.id.invite_page_title);
		invitePageTitle.setText(R.string.invite_by_sina);
		backBtn.setOnClickListener(this);
		point_ll = (LinearLayout) v.findViewById(R.id.point_list);
		viewPager = (ViewPager) v.findViewById(R.id.user_pager);
		inviteContent = (EditText) v.findViewById(R.id.invite_content);
		sendInviteBtn = v.findViewById(R.id.send_invite_content);
		sendInviteBtn.setOnClickListener(this);
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sns", "sina");
		params.put("pageSize", "200");
		params.put("pageId", "1");

		String path = UrlUtility.getUrl(url, params);
		progressDialog = ProgressDialog.show(context, "请稍等...", "正在读取数据...", true,
				true);
		this.dataLoader.getData(path, this, this);
	}

	@Override
	public void onFinish(String source) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		try {
			JSONObject object = new JSONObject(source);
			// Any `result` containing the substring "error" counts as failure, not only an exact
			// match.
			if (object.optString("result").contains("error")) {
				Toast.makeText(context, object.optString("msg"),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			JSONArray snsUser = object.getJSONArray("snsUser");
			JSONArray diguUser =object.getJSONArray("diguUser");
			List<UserInfo> infos =UserInfo.parseJSONArrayToList(diguUser);
			handler.sendMessage(handler.obtainMessage(DATA_OK, snsUser));
			this.setPeopleDataToPage(infos, R.layout.people_module);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onFinish(source);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			this.finish();
		} else if (v == sendInviteBtn) {
			ShareUtils util = ShareUtils.getInstance(context, ShareUtils.SnsType.Sina,handler);
			util.shareText2Sina("http://images.app.example/4ef0c6bd45a4deb57b9fbd9ac025706e_0012.jpg", inviteContent.getText()
					.toString());
			ProgressDialogUtils.showProgressDialog(context, sendInviteBtn,
					R.string.msg_wait, R.string.msg_sending);
		}

	}

	/**
	 * Builds one grid page from a JSON array of users. Each cell maps `headPic` to the image and a
	 * shortened nickname to the label. The full nickname is kept under `nickName` so the click
	 * listener can insert it. For example, "Alexander" (9 chars) becomes "Alex...", while "Anna"
	 * (4 chars) is shown as is.
	 */
	public View parseImageAndMeasure(JSONArray array) {
		ArrayList<HashMap<String, Object>> listImageItem = new ArrayList<HashMap<String, Object>>();
		LinearLayout page = (LinearLayout) layoutInflater.inflate(
				R.layout.invite_user_page, null);
		GridView userGridView = (GridView) page
				.findViewById(R.id.user_gridview);
		// 去掉 grid view item的蓝色选中
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		userGridView.setSelector(color);
		int size = array.length();
		try {

			for (int i = 0; i < size; i++) {
				JSONObject itemJson = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage", itemJson.optString("headPic"));
				// 昵称过长时截断显示
				map.put("itemText",
						itemJson.optString("nickName").length() >= 5 ? itemJson
								.optString("nickName").substring(0, 4) + "..."
								: itemJson.optString("nickName"));
				map.put("nickName", itemJson.optString("nickName"));
				listImageItem.add(map);
			}
			SimpleAdapter userItems = new SimpleAdapter(context, listImageItem,
					R.layout.invite_friend_item, new String[] { "itemImage",
							"itemText" },
					new int[] { R.id.item_image, R.id.item_text });
			// The binder loads head pictures from their URL strings. Without it, `SimpleAdapter`
			// would try to treat the URL as an image resource.
			userItems.setViewBinder(new imageViewBinder());
			userGridView.setAdapter(userItems);
			userGridView.setOnItemClickListener(new ItemClickListener());
			return page;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * Creates one grid page per inner array and one 10x10 px dot per index, with 5 px margins on
	 * each side. The first dot starts selected. Dots are appended in index order, so dot i matches
	 * page i, which `setCurrentPoint` depends on.
	 */
	public void initPager(JSONArray dataList) {
		List<View> viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		int size = dataList.length();
		for (int i = 0; i < size; i++) {
			JSONArray array;
			try {
				array = dataList.getJSONArray(i);
				View page = parseImageAndMeasure(array);
				viewList.add(page);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ImageView point = new ImageView(context);
			if (i == 0) {
				point.setBackgroundResource(R.drawable.radius_point_selected);
			} else {
				point.setBackgroundResource(R.drawable.radius_point_normal);
			}
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(10,
					10);
			parms.leftMargin = 5;
			parms.rightMargin = 5;
			point.setLayoutParams(parms);
			point_ll.addView(point);

		}
		InvitePagerAdapter viewPagerAdapter = new InvitePagerAdapter(viewList);
		viewPager.setAdapter(viewPagerAdapter);
		// `currentIndex` is 0 on first load, matching the dot that was pre-selected above.
		this.viewPager.setCurrentItem(currentIndex);
		viewPagerAdapter.notifyDataSetChanged();
		this.viewPager.setOnPageChangeListener(new pageChangeListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, // The AdapterView where
														// the click happened
				View v, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter
				long id // The row id of the item that was clicked
		) {
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			String nickName = (String) item.get("nickName");
			View layer = v.findViewById(R.id.selected_layer);
			String content = inviteContent.getText().toString();
			// 选中时追加 @昵称，再次点击时移除
			if (layer.getVisibility() == View.GONE) {
				inviteContent.setText(content + " @" + nickName);
				layer.setVisibility(View.VISIBLE);
			} else {
				// Only the whole " @昵称" that the tap added, not the start of a longer name.
				inviteContent.setText(content.replaceFirst(" @" + Pattern.quote(nickName) + "(?=\\s|$)", ""));
				layer.setVisibility(View.GONE);
			}
		}
	}

	// 适配器
	public class InvitePagerAdapter extends PagerAdapter {

		// 界面列表
		private List<View> mListViews;

		/**
		 * Keeps the prebuilt page views. Pages are never inflated again: `instantiateItem`
		 * attaches the stored view and `destroyItem` only detaches it.
		 */
		public InvitePagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(mListViews.get(position), 0);
			// The view itself is returned as the page key, which is why `isViewFromObject` can
			// compare by identity.
			return mListViews.get(position);
		}

		// 返回页卡数
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Handles only image views and returns false for all others, so `SimpleAdapter` still binds
	 * the label text itself. The image view must be a `DefaultImageView` for the cast to succeed.
	 * A new `ImageFetcher` is created for every bind.
	 */
	public class imageViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean result = false;
			if (view instanceof ImageView) {
				Log.i("data:", data.toString());
				DefaultImageView iv = (DefaultImageView) view;
				ImageFetcher imageFetcher = new ImageFetcher(context);
				imageFetcher.loadImage(data.toString(), iv, null);
				result = true;
			}
			return result;
		}
	}

	class pageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			setCurrentPoint(position);
		}
	}

	/**
	 * Turns the previously selected dot back to normal, highlights the dot at the new position,
	 * then records the position. Moving from page 0 to page 2 resets child 0 and selects child 2.
	 */
	public void setCurrentPoint(int posision) {
		((ImageView) point_ll.getChildAt(currentIndex))
				.setBackgroundResource(R.drawable.radius_point_normal);
		((ImageView) point_ll.getChildAt(posision))
				.setBackgroundResource(R.drawable.radius_point_selected);
		currentIndex = posision;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取加载数据后的ui
			case DATA_OK:
				// Splits the friend list into pages of `Constant.INVITEGRIDSIZE` entries. With a
				// size of 8 and 20 friends, the pages hold 8, 8 and 4. Entries that are null, or
				// whose text is "null", are left out, so a page can only fill from real entries.
				JSONArray snsUser = (JSONArray) msg.obj;
				int size = snsUser.length();
				JSONArray pageArray = new JSONArray();// 所有页
				JSONArray eachArray = new JSONArray();// 每页
				for (int i = 0; i < size; i++) {
					try {

						if (snsUser.get(i) != null
								&& snsUser.get(i).toString() != "null") {
							eachArray.put(snsUser.getJSONObject(i));
						}
						// A page is flushed when it is full, or at the last index when it holds
						// anyone, even if that last entry is empty.
						if (eachArray.length() == Constant.INVITEGRIDSIZE
								|| (i + 1) == size && eachArray.length() > 0) {
							pageArray.put(eachArray);
							eachArray = new JSONArray();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				initPager(pageArray);
				break;
			case 100:
				// Starts Sina SSO authorization with the listed scopes. The listener gets the same
				// `handler` and dialog, and "bind". The authorization result reaches `ssoHandler`
				// through `onActivityResult`.
				progressDialog = ProgressDialog.show(context,
						InviteShowActivity.this.getString(R.string.msg_wait),
						InviteShowActivity.this.getString(R.string.msg_linking),
						true, true);
				sina = (Sina) OauthManager.getInstance().get(context, "sina");

				String scope = "email,"
						+ "direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,"
						+ "statuses_to_me_read,follow_app_official_microblog";
				sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
						"https://api.weibo.com/oauth2/default.html", scope);
				ssoHandler = new SsoHandler(InviteShowActivity.this, sinaWeibo);
				ssoHandler.authorize(new SinaOauthListener(context, handler,
						progressDialog, sina, "bind"));
				break;
			case 110:
				// Closes any dialog still open, for example the linking dialog, then repeats the
				// same share as the send button with the current invite text.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ProgressDialogUtils.showProgressDialog(context, sendInviteBtn,
						R.string.msg_wait, R.string.msg_sending);
				ShareUtils.getInstance(context, ShareUtils.SnsType.Sina, handler)
						.shareText2Sina("http://images.app.example/4ef0c6bd45a4deb57b9fbd9ac025706e_0012.jpg",
								inviteContent.getText().toString());
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// `ssoHandler` stays null until message 100 has been handled. Results that arrive before
		// that are only passed to the superclass.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
