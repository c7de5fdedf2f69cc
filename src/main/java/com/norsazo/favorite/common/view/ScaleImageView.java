/*
 * Draws a bitmap through its own matrix around a movable center point and lets the user drag it
 * with one finger and pinch-scale it with two. onTouchEvent updates the shared centerX, centerY
 * and scale fields, then invalidate triggers onDraw, which clamps scale to 0.7–1.3 and rebuilds
 * the matrix from those fields.
 */
package com.norsazo.favorite.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

	Bitmap bitmap;
	/**
	 * scale starts at 0, and any value below 0.1 makes onDraw compute a starting scale and center
	 * the image.
	 */
	float scale, maxScale = 1.3f, minScale = 0.7f;
	int srcX, srcY, viewWidth, viewHeight, bitmapWidth, bitmapHeight, left,
			top, centerX, centerY;
	float distance;
	Paint paint = new Paint();
	Matrix matrix = new Matrix();

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		paint.setAntiAlias(true);
		bitmap = bm;
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			if (scale < 0.1) {
				viewWidth = this.getMeasuredWidth();
				viewHeight = this.getMeasuredHeight();

				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				if (bitmapWidth < viewWidth) {
					scale = 1;
				} else {
					// A bitmap wider than the view is fitted to the view width; for example, 2160
					// px in a 1080 px view gives 0.5, which the clamp below raises to 0.7.
					scale = (float) viewWidth / bitmap.getWidth();
				}

				centerX = viewWidth / 2;
				centerY = viewHeight / 2;
			}
			if (scale > maxScale) {
				scale = maxScale;
			} else if (scale < minScale) {
				scale = minScale;
			}
			int scaleWidth = (int) (bitmapWidth * scale);
			int scaleHeight = (int) (bitmapHeight * scale);
			// Subtracting half the scaled size places the bitmap's middle on the center point.
			left = centerX - scaleWidth / 2;
			top = centerY - scaleHeight / 2;
			matrix.reset();
			matrix.setScale(scale, scale);
			matrix.postTranslate(left, top);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}
	/**
	 * 可以换成GestureDetector处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap != null) {
			int action = event.getAction();
			int masked = event.getAction() & MotionEvent.ACTION_MASK;
			int pointCount = event.getPointerCount();
			int x = (int) event.getX();
			int y = (int) event.getY();			
			switch (masked) {
			case MotionEvent.ACTION_DOWN:
				srcX = x;
				srcY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				float newDistance = getDistanceBetweenTwoPoint(event.getX(0),
						event.getY(0), event.getX(1), event.getY(1));
				distance = newDistance;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointCount < 2) {
					centerX += x - srcX;
					centerY += y - srcY;
					srcX = x;
					srcY = y;
				} else {
					float newdistance = getDistanceBetweenTwoPoint(event.getX(0),
							event.getY(0), event.getX(1), event.getY(1));
					// The scale changes by the ratio of the new finger distance to the last one,
					// so 200 to 300 px multiplies it by 1.5; storing the new distance keeps each
					// move relative.
					scale *= newdistance / distance;
					distance = newdistance;
					Log.e("ACTION_MOVE...newDistance", newdistance + "");
					Log.e("ACTION_MOVE...scale",scale+"");
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The raw action equals ACTION_POINTER_UP only when pointer 0 lifts, so the drag
				// origin moves to the finger still down and the next one-finger move does not
				// jump.
				if (action == MotionEvent.ACTION_POINTER_UP) {
					srcX = (int) event.getX(1);
					srcY = (int) event.getY(1);
				} else {
					srcX = (int) event.getX(0);
					srcY = (int) event.getY(0);
				}
			default:
				break;
			}
			invalidate();
		}
		// Returning true keeps this view receiving the rest of each gesture after ACTION_DOWN.
		return true;
	}

	public float getDistanceBetweenTwoPoint(float x1, float y1, float x2,
			float y2) {
		return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	public Point findCenterPoint() {
		return null;
	}
}
