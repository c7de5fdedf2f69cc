/*
 * Fetches a URL on a background AsyncTask and reports back to a DataListener on the UI thread. A
 * non-empty body goes to onFinish, and anything else goes to onFail with an empty message.
 */
package com.norsazo.favorite.common.http;

import android.content.Context;
import android.os.AsyncTask;

public class DataLoader {
	public interface DataListener {

		void onFinish(String source);
		
		void onFail(String msg);
	}

	public void getData(String url, Context context,
			DataListener listener) {
		DataLoaderTask task = new DataLoaderTask(context,listener);
		task.execute(new String[] { url });
	}

	class DataLoaderTask extends AsyncTask<String, Integer, String> {
		DataListener listener;
		Context context;

		public DataLoaderTask(Context context, DataListener listener) {
			super();
			this.listener = listener;
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			url = params[0];

			String source = "";

			// Any exception from HttpUtility.get is swallowed, which leaves source as "" so
			// onPostExecute reports a failure.
			try {
				source = HttpUtility.get(context, url);
			} catch (Exception e) {
			}
			return source;
		}

		// 这个在UI线程中被调用，可以在这里对进度条更新
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String source) {
			// With no listener the result is dropped.
			if (listener != null) {
				if (!source.equals("")) {
					listener.onFinish(source);
				} else {
					listener.onFail("");
				}
			}
		}

		private String url;

	}
}
