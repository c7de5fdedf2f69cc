/*
 * An image cell for the picture wall that keeps its URL and pin id, plus a flag saying whether a
 * load has been started. The scroll view calls ifNeedSetImage as cells come near the viewport.
 * When it clears a bitmap it resets the flag, so the next call fetches the image again.
 * setAvgColor paints a rounded rectangle of one colour as the background.
 */
package com.norsazo.favorite.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.norsazo.favorite.common.view.base.BaseImageView;
import com.waterfall.library.util.ImageFetcher;

public class PictureWallImageView extends BaseImageView{

	public PictureWallImageView(Context context) {
		super(context);		
	}

	public PictureWallImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PictureWallImageView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
	}

    
    public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isHasSetImage() {
		return hasSetImage;
	}

	public void setHasSetImage(boolean hasSetImage) {
		this.hasSetImage = hasSetImage;
	}

	public int getPinId() {
		return pinId;
	}

	public void setPinId(int pinId) {
		this.pinId = pinId;
	}
	
	public boolean isTooLong() {
		return tooLong;
	}

	public void setTooLong(boolean tooLong) {
		this.tooLong = tooLong;
	}

	/**
	 * The flag is set before the fetch, so repeated scroll checks don't queue the same URL twice;
	 * only setHasSetImage(false) allows a new load.
	 */
	public void ifNeedSetImage(ImageFetcher imageFetcher){
		if(!this.hasSetImage){
			this.hasSetImage = true;
			imageFetcher.loadImage(url,this);
		}
	}
    
	private String url;
	private int pinId;
	private boolean hasSetImage;
	private boolean tooLong = false;
	
	/**
	 * avgColor is hex digits without the '#', for example "ff8800" becomes "#ff8800"; a parse
	 * failure or any other exception is swallowed.
	 */
	public void setAvgColor(String avgColor){
		try {
			this.color = Color.parseColor("#"+avgColor);
			// The bitmap uses the current size, so this needs a laid-out view: with width or
			// height 0, createBitmap throws and nothing is set.
			Bitmap output = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	
	        final Paint paint = new Paint();
	        final int width = getWidth();
			final int height = getHeight();
			// Without needBottom the rectangle reaches 10 px past the bitmap, for example 0..210
			// on a 200-tall bitmap, so the bottom corners are cut off and only the top ones look
			// rounded.
			final int plus = needBottom ? 0 : 10;
			final Rect bitmapRect = new Rect(0, 0, width, height+plus);
			final RectF rectF = new RectF(bitmapRect);
			
			paint.setAntiAlias(true);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, radius, radius, paint);
			Resources resources = getResources();
			final BitmapDrawable bd = new BitmapDrawable(resources, output);
			// The background draws output from now on, so it is not recycled here.
			this.setBackgroundDrawable(bd);
			canvas.restore();
		} catch (final Exception e) {
		}
	}
	
}
