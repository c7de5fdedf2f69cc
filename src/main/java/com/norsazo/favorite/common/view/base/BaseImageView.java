/*
 * ImageView base that holds options for subclasses: square by width or height, rounded bottom,
 * corner radius and color. By default the bottom is rounded and the radius is 6.
 */
package com.norsazo.favorite.common.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片控件基类：正方形方式、底部圆角、圆角半径与底色
 */
public class BaseImageView extends ImageView {
	protected boolean squareByWidth;
	protected boolean squareByHeight;
	protected boolean needBottom = true;
	protected float radius = 6;
	protected int color;

	public BaseImageView(Context context) {
		super(context);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
