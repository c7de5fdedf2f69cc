/*
 * Stand-in for the waterfall library's ImageWorker: the callback of an image load.
 */
package com.waterfall.library.util;

import android.widget.ImageView;

public class ImageWorker {
	public interface Callback {
		void onImageLoaded(ImageView imageView, String url);

		void onImageError(ImageView imageView, String url, Throwable error);
	}
}
