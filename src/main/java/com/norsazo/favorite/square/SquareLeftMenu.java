package com.norsazo.favorite.square;

import android.app.Activity;
import android.os.Handler;

import com.slidingmenu.lib.SlidingMenu;

/**
 * 左侧导航菜单（步骤4完成）
 */
public class SquareLeftMenu {
	public SquareLeftMenu(Activity activity, SlidingMenu menu, Handler handler) {
	}

	public void initLeftMenu() {
	}
}
