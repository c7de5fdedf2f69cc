package com.norsazo.favorite.square;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * 右侧分类菜单（步骤4完成）
 */
public class SquareRightMenu {
	public SquareRightMenu(Activity activity, Handler handler, SlidingMenu menu) {
	}

	public void setLoadingView(View loadingView) {
	}

	public void initRightMenu() {
	}
}
