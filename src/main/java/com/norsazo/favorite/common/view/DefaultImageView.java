/*
 * Makes an image view square before each draw. When the inherited squareByWidth flag is set, both
 * sides take the measured width, and when only squareByHeight is set, both take the measured
 * height. Views tagged "standardShareImage" store their width in Constant.SHARE_IMAGE_WIDTH, and
 * views tagged "share_other_image" reuse it, so the standard one must draw first.
 */
package com.norsazo.favorite.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.view.base.BaseImageView;

public class DefaultImageView extends BaseImageView{

	public DefaultImageView(Context context) {
		super(context);
	}

	public DefaultImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DefaultImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		if (squareByWidth) {
			int width = getMeasuredWidth();
			ViewGroup.LayoutParams linearParams = getLayoutParams();
			// This view copies the width last stored by a standardShareImage view, so the two stay
			// the same size; its own measured width is ignored.
			if(getTag()!=null && "share_other_image".equals(getTag())){
				width = Constant.SHARE_IMAGE_WIDTH;
			}else if(getTag()!=null && "standardShareImage".equals(getTag())){
				Constant.SHARE_IMAGE_WIDTH = width;
			}
			
			linearParams.width = width;
			linearParams.height = width;
			// Applying the params from inside onDraw requests a new layout pass, so the square
			// size takes effect on a later frame.
			setLayoutParams(linearParams);
		} else if (squareByHeight) {
			int height = getMeasuredHeight();
			ViewGroup.LayoutParams linearParams = getLayoutParams();
			linearParams.width = height;
			linearParams.height = height;
			setLayoutParams(linearParams);
		}
		super.onDraw(canvas);
	}

}
