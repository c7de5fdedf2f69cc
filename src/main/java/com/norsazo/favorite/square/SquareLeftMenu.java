/*
 * Drives the left sliding menu. initLeftMenu must run once the menu layout holds the views: it
 * attaches the click handlers, fills in the name and avatar for a signed-in user, and asks the
 * server for the unread-message count. onClick maps each entry to a screen; a user who is not
 * signed in and taps the head or home goes to registration instead. The count answer reaches the
 * handler as HAS_MSG or NO_MSG.
 */
package com.norsazo.favorite.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.home.HomeActivity;
import com.norsazo.favorite.nologin.EverythingActivity;
import com.norsazo.favorite.personal.InviteFriendsActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.personal.SettingActivity;
import com.norsazo.favorite.search.SearchActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.waterfall.library.util.ImageFetcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左侧导航菜单：用户头像与昵称、搜索、各页面入口；登录后查询新私信，有则给handler发111，否则112
 */
public class SquareLeftMenu implements View.OnClickListener, DataLoader.DataListener {
	public static final int HAS_MSG = 111;
	public static final int NO_MSG = 112;
	private static final String MSG_COUNT_URL = "http://api.pinwall.example:8089/pin/msgCount";

	private Activity activity;
	private SlidingMenu menu;
	private Handler handler;
	private EditText searchText;
	private View head, searchBtn, home, hot, invite, setting;

	public SquareLeftMenu(Activity activity, SlidingMenu menu, Handler handler) {
		this.activity = activity;
		this.menu = menu;
		this.handler = handler;
	}

	public void initLeftMenu() {
		head = menu.findViewById(R.id.left_head);
		searchText = (EditText) menu.findViewById(R.id.left_search_text);
		searchBtn = menu.findViewById(R.id.left_search_btn);
		home = menu.findViewById(R.id.left_home);
		hot = menu.findViewById(R.id.left_hot);
		invite = menu.findViewById(R.id.left_invite);
		setting = menu.findViewById(R.id.left_setting);
		// All six ids must exist in the menu layout, because a missing view is null and
		// setOnClickListener would then throw.
		for (View v : new View[] { head, searchBtn, home, hot, invite, setting }) {
			v.setOnClickListener(this);
		}
		if (Constant.checkLogin(activity)) {
			((TextView) menu.findViewById(R.id.left_nickname)).setText(Constant.USERNAME);
			new ImageFetcher(activity).loadImage(Constant.HEADPIC, (ImageView) menu.findViewById(R.id.left_userhead));
			// The count is reported only through the handler, so a menu built without one never
			// asks for it.
			if (handler != null) {
				new DataLoader().getData(UrlUtility.getUrl(MSG_COUNT_URL, null), activity, this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The sign-in state is read again on every tap, so signing in after the menu was built
		// changes where head and home lead.
		boolean login = Constant.checkLogin(activity);
		Intent intent = null;
		if (v == head) {
			// Signed in, the head opens PersonalActivity with the user's own uid; signed out, it
			// opens RegisterActivity.
			intent = login ? new Intent(activity, PersonalActivity.class).putExtra("uid", Constant.USERID)
					: new Intent(activity, RegisterActivity.class);
		} else if (v == searchBtn) {
			String keyword = searchText.getText().toString().trim();
			// A blank keyword shows a toast and returns early, leaving the menu open and starting
			// nothing.
			if (keyword.length() == 0) {
				Toast.makeText(activity, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(activity, SearchActivity.class).putExtra(SearchActivity.KEYWORD, keyword);
		} else if (v == home) {
			intent = new Intent(activity, login ? HomeActivity.class : RegisterActivity.class);
		} else if (v == hot) {
			intent = new Intent(activity, EverythingActivity.class);
		} else if (v == invite) {
			intent = new Intent(activity, InviteFriendsActivity.class);
		} else if (v == setting) {
			intent = new Intent(activity, SettingActivity.class);
		}
		// Only the six wired views reach this point, so intent is set here. The menu slides shut
		// before the next screen starts.
		menu.showContent();
		activity.startActivity(intent);
	}

	@Override
	public void onFinish(String source) {
		try {
			// For example, {"count":3} sends HAS_MSG, while a missing or zero count sends NO_MSG.
			// An answer that is not JSON is logged and sends nothing.
			handler.sendEmptyMessage(new JSONObject(source).optInt("count") > 0 ? HAS_MSG : NO_MSG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(String msg) {
	}
}
