/*
 * Stand-in for the waterfall library's PLA_AbsListView: only its LayoutParams, which the app
 * gives to the cells it builds itself.
 */
package com.waterfall.library.lib;

import android.widget.AbsListView;

public class PLA_AbsListView {

	public static class LayoutParams extends AbsListView.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
