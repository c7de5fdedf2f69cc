/*
 * Base screen that registers each instance with the application singleton on creation, reports
 * resume and pause to MobclickAgent, and can attach a sliding menu with a left panel, a right
 * panel or both through setNeedMenu. The left panel posts to whichever Handler the caller
 * supplies, while the right panel always posts to this class's own handler. That handler shows the
 * loading view on a category pick and then passes the message to a registered MenuGetData or,
 * failing that, opens EverythingActivity. Two helpers read the user id or search keyword from a
 * hosting parent activity.
 */
package com.norsazo.favorite.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.R;
import com.norsazo.favorite.nologin.EverythingActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.personal.PersonalActivityNew;
import com.norsazo.favorite.search.SearchActivity;
import com.norsazo.favorite.square.SquareLeftMenu;
import com.norsazo.favorite.square.SquareRightMenu;
import com.norsazo.favorite.utils.ProgressDialogUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.waterfall.library.util.ImageFetcher;

public class BaseActivity extends Activity {
	/**
	 * 支持两个菜单：左侧菜单和右侧菜单
	 */

	private boolean leftMenu;
	private boolean rightMenu;
	/**
	 * Built only by initMenu when at least one side flag is true, so it stays null for screens
	 * that never enable a menu.
	 */
	private SlidingMenu menu;
	private View show_left_menu_btn;
	private View show_right_menu_btn;
	/**
	 * Once set by setNeedMenu it is never cleared, because later calls that pass null leave the
	 * earlier value in place.
	 */
	private MenuGetData menuGetData;

	/**
	 * Built with this activity as soon as the instance is created, before onCreate runs.
	 */
	protected ImageFetcher imageFetcher = new ImageFetcher(this);
	// 左边菜单
	private SquareLeftMenu squareLeftMenu;
	// 右边菜单
	private SquareRightMenu squareRightMenu;
	protected ProgressDialog progressDialog;

	/** 点击的View */
	protected View clickView;

	/**
	 * Shown by the category handler below and passed to SquareRightMenu when the right menu is
	 * built, so it must be assigned before setNeedMenu if that menu is to receive it.
	 */
	protected View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FavoriteApplication.getInstance().addActivity(this);
	}

	/**
	 * 获取父Activity（PersonalActivity或PersonalActivityNew）的uid，父Activity不是个人主页时返回0
	 * 
	 * @return 用户ID
	 */
	protected int getParentPersonalUid() {
		// getParent() is null for a top-level activity, and both instanceof tests then fail, so
		// the result stays 0; a PersonalActivityNew parent with no UID extra also yields 0.
		int uid = 0;
		Activity activity = getParent();
		if (activity instanceof PersonalActivity) {
			uid = ((PersonalActivity) activity).getUserId();
		} else if (activity instanceof PersonalActivityNew) {
			uid = activity.getIntent().getIntExtra(PersonalActivityNew.UID, 0);
		}
		return uid;
	}

	/**
	 * 获取父Activity（SearchActivity）的keyword，父Activity不是SearchActivity时返回空字符串
	 * 
	 * @return 搜索关键字
	 */
	protected String getParentKeyword() {
		String keyword = "";
		Activity activity = getParent();
		if (activity instanceof SearchActivity) {
			keyword = ((SearchActivity) activity).getKeyword();
		}
		return keyword;
	}

	/**
	 * Handles menu selections sent with what SquareRightMenu.SELECT_CATEGORY; any other message code
	 * is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SquareRightMenu.SELECT_CATEGORY:
				// Shows the loading view only if it exists and is currently GONE, so an INVISIBLE
				// view is left unchanged.
				if (loadingView != null && loadingView.getVisibility() == View.GONE) {
					loadingView.setVisibility(View.VISIBLE);
				}
				if (menuGetData == null) {
					Intent intent = new Intent(BaseActivity.this, EverythingActivity.class);
					// arg1 carries the category id and obj the title String; the cast fails if obj
					// holds any other type.
					intent.putExtra("categoryId", msg.arg1);
					intent.putExtra("title", (String) msg.obj);
					startActivity(intent);
				} else {
					menuGetData.getData(msg);
				}

				break;
			}
		}

	};

	public void setNeedMenu(boolean need, Handler handler) {
		// Passes null for MenuGetData, so category picks open EverythingActivity unless an earlier
		// call registered a callback.
		setNeedMenu(need, need, null, handler);
	}

	public void setNeedMenu(boolean need, MenuGetData menuGetData) {
		setNeedMenu(need, need, menuGetData);
	}

	public void setNeedMenu(boolean leftMenu, boolean rightMenu, MenuGetData menuGetData) {
		// Uses this class's handler for the left panel as well.
		setNeedMenu(leftMenu, rightMenu, menuGetData, handler);
	}

	public void setNeedMenu(boolean leftMenu, boolean rightMenu, MenuGetData menuGetData, Handler handler) {

		this.leftMenu = leftMenu;
		this.rightMenu = rightMenu;
		if (menuGetData != null) {
			this.menuGetData = menuGetData;
		}
		// initMenu must run first: it reads the side flags just stored, and the buttons wired next
		// toggle the menu it creates.
		initMenu(handler);
		initMenuViews();

	}

	private void initMenuViews() {
		if (leftMenu) {
			// The button must exist in the current content view, so call setNeedMenu after
			// setContentView, otherwise findViewById returns null and the listener call fails.
			show_left_menu_btn = findViewById(R.id.show_left_menu_btn);
			show_left_menu_btn.setOnClickListener(onClickListener);
		}
		if (rightMenu) {
			show_right_menu_btn = findViewById(R.id.show_right_menu_btn);
			show_right_menu_btn.setOnClickListener(onClickListener);
		}
	}

	private void initMenu(Handler handler) {
		if (leftMenu || rightMenu) {
			menu = new SlidingMenu(this);
			// Both flags give LEFT_RIGHT, only the left gives LEFT, and otherwise RIGHT, which is
			// reached only when rightMenu is true.
			menu.setMode(leftMenu && rightMenu ? SlidingMenu.LEFT_RIGHT : leftMenu ? SlidingMenu.LEFT : SlidingMenu.RIGHT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setFadeDegree(0.35f);
			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			if (leftMenu) {
				menu.setMenu(R.layout.left_menu);
				menu.setShadowDrawable(R.drawable.shadow);
				squareLeftMenu = new SquareLeftMenu(this, menu, handler);
				squareLeftMenu.initLeftMenu();
			}
			if (rightMenu) {
				menu.setSecondaryMenu(R.layout.right_menu);
				menu.setSecondaryShadowDrawable(R.drawable.shadow_right);
				// 右侧菜单始终使用本类的handler
				squareRightMenu = new SquareRightMenu(this, this.handler, menu);
				squareRightMenu.setLoadingView(loadingView);
				squareRightMenu.initRightMenu();
			}
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == show_left_menu_btn) {
				menu.toggle();
			}
			if (v == show_right_menu_btn) {
				menu.showSecondaryMenu();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The hardware menu key opens or closes the left panel only when that panel is enabled; a
		// right-only screen falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && leftMenu) {
			menu.toggle();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public interface MenuGetData {
		void getData(Message msg);
	}

	protected void showProgressDialog(View v, int titleResId, int messageResId) {
		ProgressDialogUtils.showProgressDialog(this, v, titleResId, messageResId);
	}

	protected void dismissProcessDialog() {
		ProgressDialogUtils.dismissProcessDialog();
	}
}
