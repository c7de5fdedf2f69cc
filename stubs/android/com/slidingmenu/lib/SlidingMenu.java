/*
 * Stand-in for the SlidingMenu library (no registry serves it): attachToActivity puts the
 * activity's content into this frame, setMenu and setSecondaryMenu inflate the left and right
 * menus over it (so the activity finds their views with findViewById), toggle and
 * showSecondaryMenu show or hide them. The look-only setters keep their values.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private int mode;
	private int touchModeAbove;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private int shadowDrawable;
	private int secondaryShadowDrawable;
	private View menu;
	private View secondaryMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menu = addMenu(layoutResId, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutResId) {
		secondaryMenu = addMenu(layoutResId, Gravity.RIGHT);
	}

	private View addMenu(int layoutResId, int gravity) {
		View view = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		LayoutParams lp = new LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset,
				LayoutParams.MATCH_PARENT, gravity);
		// Menus start GONE and, when shown, lie over the content at their gravity; the library
		// instead keeps the menu behind the content and slides the content aside to show it.
		view.setVisibility(View.GONE);
		view.setClickable(true);
		addView(view, lp);
		return view;
	}

	public void toggle() {
		if (menu != null) {
			boolean show = menu.getVisibility() != View.VISIBLE;
			showContent();
			menu.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}


	public void showSecondaryMenu() {
		showContent();
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(View.VISIBLE);
		}
	}

	public void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(View.GONE);
		}
	}



	public void setMode(int mode) {
		this.mode = mode;
	}


	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawable = resId;
	}
}
