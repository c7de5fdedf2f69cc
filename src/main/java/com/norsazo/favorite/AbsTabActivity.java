/*
 * Hosts a row of tab views that switch a TabHost between child activities, and can attach left and
 * right sliding menus. A subclass fills intents and tabIds, then calls initViews, which builds one
 * tab per index and keeps lastSelectedIndex in step with the selected tab view. setNeedMenu builds
 * the menus and wires their buttons; right menu selections arrive on handler, which passes them to
 * a MenuGetData or opens EverythingActivity. The menu key toggles the menu when a left menu
 * exists, and resume and pause are reported to the analytics agent.
 */
package com.norsazo.favorite;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.norsazo.favorite.nologin.EverythingActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.search.SearchActivity;
import com.norsazo.favorite.square.SquareLeftMenu;
import com.norsazo.favorite.square.SquareRightMenu;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.waterfall.library.util.ImageFetcher;

public class AbsTabActivity extends TabActivity {
	// Data
	protected Class[] intents;
	/**
	 * Index of the tab view currently marked selected; the click listener compares against it to
	 * skip re-selecting and to clear the old view.
	 */
	protected int lastSelectedIndex;
	/**
	 * View ids of the tab buttons, one per index of intents; its length sets tabCount.
	 */
	protected int[] tabIds;
	protected int tabCount = 0;
	protected TabHost tabHost;
	protected View[] tabs;
	protected ImageFetcher imageFetcher = new ImageFetcher(this);

	/**
	 * Finds the index of the clicked view, then moves the selected state and the current tab to
	 * it. Example: with three tabs and 0 selected, tapping tabs[2] deselects tabs[0], selects
	 * tabs[2], shows tab 2 and sets lastSelectedIndex to 2; tapping tabs[2] again returns at once.
	 */
	View.OnClickListener defaultTabSwitchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int index = 0; index < tabCount; index++) {
				if (tabs[index] == v) {
					if (index == lastSelectedIndex)
						return;
					else {
						tabs[lastSelectedIndex].setSelected(false);
						tabs[index].setSelected(true);
						tabHost.setCurrentTab(index);
						lastSelectedIndex = index;
						break;
					}
				}
			}
		}
	};

	/**
	 * Needs tabIds and intents set and a layout holding those ids already in place; tabs[0] starts
	 * selected, so at least one id is expected. The listener given replaces the default switching
	 * for every tab view.
	 */
	protected void initViews(View.OnClickListener tabClickListener) {
		tabCount = tabIds.length;
		tabs = new View[tabCount];
		tabHost = getTabHost();
		for (int i = 0; i < tabCount; i++) {
			createAndAddTab(tabHost, i);
			tabs[i] = findViewById(tabIds[i]);
			tabs[i].setOnClickListener(tabClickListener);
		}
		lastSelectedIndex = 0;
		tabs[0].setSelected(true);
	}

	protected void initViews() {
		initViews(defaultTabSwitchClickListener);
	}

	/**
	 * Adds a tab for the activity class at the given index, if one is set.
	 */
	protected void createAndAddTab(TabHost tabHost, int index) {
		if (intents[index] == null)
			return;
		// Tag and indicator text are the same index-based name, for example "tab2".
		String n = "tab" + index;
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(n);
		tabSpec.setIndicator(n);
		Intent intent = new Intent();
		intent.setClass(this, intents[index]);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	/**
	 * @return user id of the enclosing personal page, or 0
	 */
	protected int getParentPersonalUid() {
		Activity activity = AbsTabActivity.this;
		if (activity.getParent() instanceof PersonalActivity) {
			PersonalActivity par = (PersonalActivity) activity.getParent();
			return par.getUserId();
		}
		return 0;
	}

	/**
	 * @return keyword of the enclosing search page, or ""
	 */
	protected String getParentKeyword() {
		Activity activity = AbsTabActivity.this;
		if (activity.getParent() instanceof SearchActivity) {
			SearchActivity par = (SearchActivity) activity.getParent();
			return par.getKeyword();
		}
		return "";
	}

	/**
	 * Which sliding menus were requested; dispatchKeyEvent also reads leftMenu to decide whether
	 * the menu key toggles the menu.
	 */
	private boolean leftMenu;
	private boolean rightMenu;
	private SlidingMenu menu;
	private View show_left_menu_btn;
	private View show_right_menu_btn;

	SquareLeftMenu squareLeftMenu;
	SquareRightMenu squareRightMenu;

	/**
	 * Receiver for right menu selections; while it is null, handler opens EverythingActivity
	 * instead.
	 */
	private MenuGetData menuGetData;

	/**
	 * @param leftmenu
	 * @param rightmenu
	 * @param menuGetData
	 *            receives right menu selections; when null, a selection
	 *            opens EverythingActivity
	 */
	public void setNeedMenu(boolean leftmenu, boolean rightmenu,
			MenuGetData menuGetData) {
		this.leftMenu = leftmenu;
		this.rightMenu = rightmenu;
		// A null argument keeps any receiver set by an earlier call rather than clearing it.
		if (menuGetData != null)
			this.menuGetData = menuGetData;
		// The menu is created before the buttons are wired, since their click listener acts on
		// menu.
		initMenu();
		initMenuViews();
	}

	/**
	 * @param needMenu
	 *            enables both the left and the right menu
	 */
	public void setNeedMenu(boolean needMenu, MenuGetData menuGetData) {
		setNeedMenu(needMenu, needMenu, menuGetData);
	}

	/**
	 * Each enabled side needs its button in the current layout, or findViewById returns null and
	 * setting the listener fails.
	 */
	private void initMenuViews() {
		if (leftMenu) {
			show_left_menu_btn = findViewById(R.id.show_left_menu_btn);
			show_left_menu_btn.setOnClickListener(onClickListener);
		}
		if (rightMenu) {
			show_right_menu_btn = findViewById(R.id.show_right_menu_btn);
			show_right_menu_btn.setOnClickListener(onClickListener);
		}
	}

	private void initMenu() {
		if (leftMenu || rightMenu) {
			menu = new SlidingMenu(this);
			// Both flags give LEFT_RIGHT and left alone gives LEFT; RIGHT is reached only when
			// rightMenu alone is set, because the enclosing check rules out neither being set.
			menu.setMode(leftMenu ? rightMenu ? SlidingMenu.LEFT_RIGHT
					: SlidingMenu.LEFT : SlidingMenu.RIGHT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setFadeDegree(0.35f);
			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			if (leftMenu) {
				menu.setMenu(R.layout.left_menu);
				menu.setShadowDrawable(R.drawable.shadow);
				squareLeftMenu = new SquareLeftMenu(this, menu, null);
				squareLeftMenu.initLeftMenu();
			}
			if (rightMenu) {
				menu.setSecondaryMenu(R.layout.right_menu);
				menu.setSecondaryShadowDrawable(R.drawable.shadow_right);
				// The right menu gets handler so its selections come back through handleMessage.
				squareRightMenu = new SquareRightMenu(this, handler, menu);
				squareRightMenu.initRightMenu();
			}

		}
	}

	/**
	 * Handles selections made in the right menu.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg1 is passed on as the category id and msg.obj as the title string.
			if (menuGetData == null) {
				Intent intent = new Intent(AbsTabActivity.this,
						EverythingActivity.class);
				intent.putExtra("categoryId", msg.arg1);
				intent.putExtra("title", (String) msg.obj);
				startActivity(intent);
			} else
				menuGetData.getData(msg);
		};
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left button toggles the primary menu open or closed; the right button only opens
			// the secondary one.
			if (v == show_left_menu_btn)
				menu.toggle();
			if (v == show_right_menu_btn)
				menu.showSecondaryMenu();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		boolean onDown = false;
		// Only the first down event of the menu key is handled here, so holding the key does not
		// toggle repeatedly; without a left menu, it and every other key take the normal dispatch
		// path.
		if (ev.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& ev.getAction() == KeyEvent.ACTION_DOWN
				&& ev.getRepeatCount() == 0) {
			if (leftMenu) {
				menu.toggle();
				onDown = true;
			} else {
				onDown = super.dispatchKeyEvent(ev);
			}
		} else {
			onDown = super.dispatchKeyEvent(ev);
		}
		return onDown;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Callback for right menu selections, given the handler's message unchanged.
	 */
	public interface MenuGetData {
		public void getData(Message msg);
	}
}
