/*
 * A ScrollView subclass with only the constructor that layout inflation uses, so it is built from
 * XML.
 */
package com.norsazo.favorite.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView（见ScrollViewListener）
 */
public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
