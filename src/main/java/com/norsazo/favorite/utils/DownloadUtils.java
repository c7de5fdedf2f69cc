/*
 * Downloads an image from a URL and saves it to the device. downloadImage starts a DownloadTask.
 * Its background step fetches the bytes and decodes them into a Bitmap. Back on the main thread,
 * it writes the Bitmap as a JPEG into Constant.DOWNLOAD_IMAGE_DIR, asks the media scanner to index
 * the file, and calls setDownloadNotify to post a notification that opens the image. A failed
 * fetch or decode stops the chain before anything is written.
 */
package com.norsazo.favorite.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.norsazo.favorite.R;
import com.norsazo.favorite.common.Constant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadUtils {
	private static final String localFile = Constant.DOWNLOAD_IMAGE_DIR;

	class DownloadTask extends AsyncTask<String, Integer, Bitmap> {
		private Context context;
		private String picUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field because onPostExecute builds the file name from it.
			picUrl = params[0];
			InputStream in = null;
			Bitmap itemBitmap = null;
			try {

				URL url = new URL(picUrl);
				URLConnection conn = url.openConnection();
				// Only the connect step is limited, to three seconds; no timeout is set here for
				// reading the body.
				conn.setConnectTimeout(3 * 1000);
				conn.connect();
				in = conn.getInputStream();
				// Any exception, or data that BitmapFactory cannot decode, leaves itemBitmap null,
				// which onPostExecute treats as nothing to save.
				itemBitmap = BitmapFactory.decodeStream(in);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return itemBitmap;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				return;
			}
			File file = new File(localFile);
			if (!file.exists()) {
				// mkdir creates only the last directory, so this succeeds only when its parent
				// already exists.
				file.mkdir();
			}
			// The name is everything after the last slash, so ".../a/b.png" gives "b.png". A query
			// string stays part of the name, and the image is JPEG-encoded whatever the extension
			// says.
			File imageFile = new File(file, picUrl.substring(picUrl.lastIndexOf("/") + 1, picUrl.length()));
			try {
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(imageFile));
				
				result.compress(Bitmap.CompressFormat.JPEG, 100, os); // JPEG图片质量100%保存
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing was saved, so nothing is scanned or announced.
				return;
			}
			Uri uri = Uri.fromFile(imageFile);
			// The scan broadcast makes the new file visible to media and gallery apps.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(intent);

			setDownloadNotify(context, imageFile, imageFile.getPath());
		}

		public DownloadTask(Context context) {
			super();
			this.context = context;
		}

	}

	public void setDownloadNotify(Context context, File imageFile, String path) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.icon, "图片下载完成", System.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(imageFile), "image/*");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The request code and the notification id are both R.string.download_image, so each
		// finished download replaces the previous notification instead of adding another.
		PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.download_image, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, "下载完成！点击查看。", "已下载到:"+path, contentIntent);

		nm.notify(R.string.download_image, n);
	}

	/**
	 * Each call creates a new task, since an AsyncTask can run only once. execute must be called
	 * from the main thread.
	 */
	public void downloadImage(String picUrl, Context context) {
		DownloadTask task = new DownloadTask(context);
		task.execute(picUrl);
	}
}
