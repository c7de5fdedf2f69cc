/*
 * A two-column waterfall wall. init binds the two column layouts, and addNewImages puts each pin
 * in the column with the smaller recorded height, noting which column got each card index. On
 * scroll, once the viewport bottom reaches the shortest column it asks the handler for the next
 * page, and on moves over 5 px checkImage releases far-off bitmaps and loads nearby ones.
 * setHandler, setImageFetcher and init must run before scrolling or adding.
 */
package com.norsazo.favorite.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norsazo.favorite.R;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.waterfall.library.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class PictureWallScrollView extends ScrollView{
	/**
	 * Message code sent to the handler when the viewport bottom reaches the shortest column.
	 */
	protected static final int GET_NEXT_PAGE = 2;
	private ImageFetcher imageFetcher;
	private LayoutInflater inflater;
	private Handler handler;
	private Context context;
	private boolean footRecycle = true;
	private boolean footReload = true;
	private boolean headRecycle = true;
	private boolean headReload = true;
	private GestureDetector gestureDetector;
	private int originalY = 0;
	private boolean refreshCompleted = true;
	private boolean hasMore = true;
	private View.OnClickListener onImageClickListener;
	
	public PictureWallScrollView(Context context) {
		super(context);
	}

	public PictureWallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}
    
    public int getRange(){
    	return this.computeVerticalScrollRange();
    }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Kept for checkAllImageView, which measures visibility from this offset.
		this.scrollTop = t;
		int h = getMinHeight();
		// Example: height 800, t 1200 and shortest column bottom 2000 sends the message; it
		// repeats on every scroll event while the condition holds.
		if(getMeasuredHeight() + t >= h){
			handler.sendEmptyMessage(GET_NEXT_PAGE);
		}
		if(Math.abs(t-oldt)>5){
			checkImage(oldt,t,getMeasuredHeight());
		}
	}
	
	private int scrollTop;
	/**
	 * Margin in pixels around the viewport, used to decide when to load and when to release.
	 */
	private int THRESHOLD = 500;
	private int curIndex = 0;
	/**
	 * Card indexes, in insertion order, that were placed in the left and the right column.
	 */
	private List<Integer> listLeft = new ArrayList<Integer>();
	private List<Integer> listRight = new ArrayList<Integer>();
	private ArrayList<PictureWallImageView> imageViews = new ArrayList<PictureWallImageView>();
	private ArrayList<PictureWallLinearLayout> pinModels = new ArrayList<PictureWallLinearLayout>();
	@SuppressLint("NewApi")
	private void checkImage(int oldTop,int newTop,int height){
		String TAG = "checkImage";
		int listSize = pinModels.size();
		int left = 0;
		int right = 0;
		int imageViewCount = 0;
		
		for (int i = 0; i < listSize; i++) {
			int top = 0;
			int bottom = 0;
			PictureWallLinearLayout pin = pinModels.get(i);
			
			// top/bottom of this pin, stacked on the running height of its column
			if(listLeft.contains(i)){
				top = left;
				bottom = pin.getImageBoard().getBottom()+pin.getImageView().getBottom()+pin.getHeadPic().getBottom() + left;
				left = bottom;
			}else{
				top = right;
				bottom = pin.getImageBoard().getBottom()+pin.getImageView().getBottom()+pin.getHeadPic().getBottom() + right;
				right = bottom;
			}			
			
			// Scrolling down, with newTop 2000 and height 800: cards ending above 1500 are
			// released, and cards starting before 3300 are loaded.
			if(oldTop<newTop){
				if(bottom<(newTop-THRESHOLD)){
					if(pin.getImageView().isHasSetImage()){
						Log.e(TAG, "回收上面...index("+i+")");
						pin.getImageView().setImageBitmap(null);
						// Cleared, so it loads again when it comes back near the viewport.
						pin.getImageView().setHasSetImage(false);
					}
				}else if(top<(newTop+height+THRESHOLD) ){
					imageViewCount++;
					pin.getImageView().ifNeedSetImage(imageFetcher);
				}
				
				if(top <= newTop && bottom<=(newTop+height+THRESHOLD)){
					pin.getImageView().ifNeedSetImage(imageFetcher);
				}	
			}else if(oldTop>newTop){
				if(top>(newTop+height+THRESHOLD*2)){
					if(pin.getImageView().isHasSetImage()){
						Log.e(TAG, "回收下面;index("+i+");top("+top+");newTop("+newTop+");height("+height+")");
						pin.getImageView().setImageBitmap(null);
						pin.getImageView().setHasSetImage(false);
					}
				}else if((bottom>newTop && top<newTop) || (bottom+THRESHOLD>newTop) ){
					Log.e(TAG, "读取上面;index("+i+");bottom("+bottom+");newTop("+newTop+")");
					imageViewCount++;
					pin.getImageView().ifNeedSetImage(imageFetcher);
				}	
				
				if(top <= newTop && bottom<=(newTop+height+THRESHOLD)){
					pin.getImageView().ifNeedSetImage(imageFetcher);
				}
			}
		}
	}
  
	/**
	 * findViewById needs line1 and line2 already inside this view; without them lines holds nulls
	 * and later calls fail.
	 */
	public void init() {
		this.context = getContext();
		inflater = LayoutInflater.from(this.context);

		for (int i = 0; i < ids.length; i++)
			lines[i] = ((LinearLayout) findViewById(ids[i]));
	}

	/**
	 * Compares the running totals in heights; a tie keeps index 0, so the left column wins.
	 */
	public int getMinIndex() {
		int minIndex = 0;
		int minHeight = heights[0];
		int hLength = lines.length;

		for (int i = 1; i < hLength; ++i) {
			int curHeight = heights[i];
			if (curHeight < minHeight) {
				minHeight = curHeight;
				minIndex = i;
			}
		}
		return minIndex;
	}

	public int getMaxIndex() {
		int maxIndex = 0;
		int maxHeight = heights[0];
		int hLength = lines.length;

		for (int i = 1; i < hLength; ++i) {
			int curHeight = heights[i];
			if (curHeight > maxHeight) {
				maxHeight = curHeight;
				maxIndex = i;
			}
		}
		return maxIndex;
	}
	
	/**
	 * Uses the columns' real layout bottoms, unlike getMinIndex; with >=, a tie picks the later
	 * column.
	 */
	private int getMinHeight(){
		int minHeight = Integer.MAX_VALUE;
		int count = lines.length;
		int temp = 0;
		for(int i=0;i<count;i++){
			temp = lines[i].getBottom();
			if(minHeight>=temp){
				minHeight = temp;
			}
		}
		return minHeight;
	}

	/**
	 * Static, so every instance of this wall shares and resets the same two totals.
	 */
	static int[] heights = new int[2];
	private boolean isDownloading;
	int[] ids = { R.id.line1, R.id.line2 };
	private int lineWidth;
	
	LinearLayout[] lines = new LinearLayout[2];
	int time = 0;

	/**
	 * Cards for which getNewPinModel returns null are skipped and don't use up a card index;
	 * heights grows by the source height, not the scaled one.
	 */
	public void addNewImages(List<ImageInfo> pins) {
		lineWidth = lines[0].getMeasuredWidth();
		if (pins != null) {
			int pinCount = pins.size();
			for (int i = 0; i < pinCount; i++) {
				ImageInfo pin = pins.get(i);
				int minIndex = getMinIndex();
				
				View pinModel = getNewPinModel(pin,minIndex);
				if(pinModel!=null){
					if(minIndex == 0)
						listLeft.add(Integer.valueOf(curIndex));
					else
						listRight.add(Integer.valueOf(curIndex));
					curIndex++;
					lines[minIndex].addView(pinModel);
					heights[minIndex] += pin.getHeight();
				}
			}
		}
	}

	/**
	 * Scales to the column width: lineWidth 360 with a 720x1080 source gives height 540. Returns
	 * null when the source width is 0 or less; otherwise it starts loading at once and marks the
	 * view as set.
	 */
	public View getNewImageView(ImageInfo pin) {
		PictureWallImageView imageView = (PictureWallImageView) inflater.inflate(R.layout.picture_wall_item2, null);
		imageView.setId(pin.getPinId());
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		if (lp == null)
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int srcWidth = pin.getWidth();

		if (srcWidth > 0) {
			if(srcWidth!=0)
			{
				lp.height = (int) ((float) lineWidth / srcWidth * pin.getHeight());
			}
			
			imageView.setLayoutParams(lp);
			imageView.setOnClickListener(this.onImageClickListener);
			imageView.setPinId(pin.getPinId());
			imageView.setUrl(pin.getUrl());
			imageView.setHasSetImage(true);
			imageViews.add(imageView);
			imageFetcher.loadImage(pin.getUrl(), imageView);
		} else {
			return null;
		}
		return imageView;
	}
	
	public LinearLayout getNewPinModel(ImageInfo pin,int columnIndex){
		// Inflated without a parent, so the layout's root params are not applied until a parent
		// adds it.
		LinearLayout pinModel = (LinearLayout) inflater.inflate(R.layout.pin_module, null);
		return pinModel;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public void setImageOnClickListener(View.OnClickListener listener) {
		this.onImageClickListener = listener;
	}

	public boolean isDownloading() {
		return this.isDownloading;
	}

	public void setDownloading(boolean downloading) {
		this.isDownloading = downloading;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void removeAllImageView() {
		// The emptied columns start again from nothing: their heights and the card indexes.
		for (int i = 0; i < lines.length; i++) {
			lines[i].removeAllViews();
			heights[i] = 0;
		}
		listLeft.clear();
		listRight.clear();
		curIndex = 0;
		// Runs before pinModels is cleared, since it walks that list to drop each bitmap.
		clearAllImageView();
		pinModels.clear();
	}
	
	public void clearAllImageView(){
		System.out.println("clearallimageview");
		int size = pinModels.size();
		for (int i = 0; i < size; i++) {
			PictureWallLinearLayout pin = pinModels.get(i);
			pin.getImageView().setImageBitmap(null);
		}
	}
	
	/**
	 * Uses each image's real position in the scroll content, and only loads; it never releases.
	 * Example: scrollTop 1000 and height 800 loads images overlapping 1000..1900.
	 */
	public void checkAllImageView(){
		System.out.println("checkallimageview");
		int size = pinModels.size();
		int height = getMeasuredHeight();
		for (int i = 0; i < size; i++) {
			PictureWallLinearLayout pin = pinModels.get(i);
			PictureWallImageView imageView = pin.getImageView();
			// The image's place in the wall's content, where the scroll offset is measured.
			Rect rect = new Rect(0, 0, imageView.getWidth(), imageView.getHeight());
			offsetDescendantRectToMyCoords(imageView, rect);
			int top = rect.top;
			int bottom = rect.bottom;
			// Uses a 100 px margin below the viewport.
			if(top <= scrollTop+height+100 && bottom >= scrollTop){
				imageView.ifNeedSetImage(imageFetcher);
			}
		}
	}	
}
