/*
 * Stand-in for the waterfall library's DiskLruCache: only the folder of the image cache.
 */
package com.waterfall.library.util;

import android.content.Context;

import java.io.File;

public class DiskLruCache {
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// This is always the internal cache folder here; the library prefers external storage when
		// it is mounted.
		return new File(context.getCacheDir(), uniqueName);
	}
}
