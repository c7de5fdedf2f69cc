/*
 * Scales sizes designed for a 480-pixel-wide screen to Constant.screenWidth, and converts between
 * dp and px using Constant.metrics.density. Both constants must be set before these methods are
 * called.
 */
package com.norsazo.favorite.utils;

import android.view.ViewGroup;

import com.norsazo.favorite.common.Constant;

/**
 * UI 工具方法
 * 
 */
public class UIUtils {
	public static int getSizeBy480(int oldSize) {
		int screenWidth = Constant.screenWidth;
		// With screenWidth 720, a size of 100 becomes 150; fractions are truncated.
		return (int) ((double) screenWidth * oldSize/480d);
	}
	
	public static ViewGroup.LayoutParams getLayoutParansBy480(android.view.ViewGroup.LayoutParams bigParams) {
		bigParams.width = getSizeBy480(bigParams.width);
		bigParams.height = getSizeBy480(bigParams.height);
		return bigParams;
	}
	
	public static int dip2px(float dipValue) {  
        final float scale = Constant.metrics.density;  
        // Adding 0.5 rounds positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dipValue * scale + 0.5f);  
    } 
	
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(float pxValue) {  
        final float scale = Constant.metrics.density;  
        return (int) (pxValue / scale + 0.5f);  
    } 
}
