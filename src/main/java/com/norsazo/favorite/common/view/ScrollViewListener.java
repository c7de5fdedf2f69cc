package com.norsazo.favorite.common.view;

/**
 * 滚动监听
 */
public interface ScrollViewListener {
	/**
	 * @param x
	 *            Horizontal offset
	 * @param y
	 *            vertical offset
	 */
	void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy);
}
