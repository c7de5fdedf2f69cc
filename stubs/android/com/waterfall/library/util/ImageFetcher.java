/*
 * Stand-in for the waterfall library's ImageFetcher: loads image URLs into ImageViews off the UI
 * thread through a file cache in DiskLruCache.getDiskCacheDir(context, "digu"), downloads a URL to
 * a cache file, reads a JPEG's EXIF rotation and rotates bitmaps. The constructor only keeps the
 * context, since activities create one before they have their base context.
 */
package com.waterfall.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher extends ImageWorker {
	public static final String CACHE_NAME = "digu";
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context context;

	public ImageFetcher(Context context) {
		this.context = context;
	}

	/**
	 * imageSize is ignored, so bitmaps are decoded at full size; the library's fetcher scales them
	 * down to that size.
	 */
	public ImageFetcher(Context context, int imageSize) {
		this(context);
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, false, null);
	}

	public void loadImage(String url, ImageView imageView, Callback callback) {
		loadImage(url, imageView, false, callback);
	}

	public void loadImage(final String url, final ImageView imageView, boolean isTooLong, final Callback callback) {
		if (url == null || url.length() == 0 || imageView == null) {
			return;
		}
		// Earlier loads into the same ImageView are not cancelled, so whichever finishes last sets
		// the picture; the library's loadImage cancels older work for that view.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					File file = downloadBitmap(context, url);
					bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
				} catch (Throwable e) {
					error = e;
				}
				final Bitmap result = bitmap;
				final Throwable failure = error != null ? error : new Exception("no image: " + url);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							imageView.setImageBitmap(result);
							if (callback != null) {
								callback.onImageLoaded(imageView, url);
							}
						} else if (callback != null) {
							callback.onImageError(imageView, url, failure);
						}
					}
				});
			}
		});
	}

	/**
	 * The cached file of the URL, downloaded first when missing; null when it can't be had.
	 */
	public static File downloadBitmap(Context context, String urlString) {
		File dir = DiskLruCache.getDiskCacheDir(context, CACHE_NAME);
		dir.mkdirs();
		File file = new File(dir, Integer.toHexString(urlString.hashCode()) + "_" + urlString.length());
		if (file.exists()) {
			return file;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			File tmp = new File(dir, file.getName() + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return tmp.renameTo(file) ? file : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Degrees the picture's EXIF orientation asks for: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
