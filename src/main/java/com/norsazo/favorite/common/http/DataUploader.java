/*
 * Sends PostParameter arrays to a URL on a background AsyncTask and routes the response text to an
 * UploadListener on the UI thread. upload and post behave the same, each sending with method
 * "POST", while uploadSinaImage sends with "SINA_POST". The method string and parameters are
 * handed to HttpUtility.openUrl.
 */
package com.norsazo.favorite.common.http;

import android.content.Context;
import android.os.AsyncTask;

import com.norsazo.favorite.common.util.DiguException;
import com.norsazo.favorite.common.util.Trace;

public class DataUploader {
	public interface UploadListener {

		void onFinish(String result);

		void onFail(String error);
	}

	public void upload(String url, PostParameter[] parameters, Context context,
			UploadListener listener) {
		DataUploaderTask task = new DataUploaderTask(url, parameters, context,
				listener);
		task.execute(new String[] { url });
	}

	public void post(String url, PostParameter[] parameters, Context context,
			UploadListener listener) {
		DataUploaderTask task = new DataUploaderTask(url, parameters, context,
				listener);
		task.execute(new String[] { url });
	}

	public void uploadSinaImage(String url, PostParameter[] parameters,
			Context context, UploadListener listener) {
		DataUploaderTask task = new DataUploaderTask(url, "SINA_POST",
				parameters, context, listener);
		task.execute(new String[] { url });
	}

	/**
	 * doInBackground reads the url, method and parameters from these fields, all set in the
	 * constructor.
	 */
	class DataUploaderTask extends AsyncTask<String, Integer, String> {
		PostParameter[] params;
		private String method;
		private String url;
		UploadListener listener;

		Context context;

		/**
		 * This constructor fixes the method to "POST".
		 */
		public DataUploaderTask(String url, PostParameter[] params,
				Context context, UploadListener listener) {
			super();
			this.listener = listener;
			this.context = context;
			this.params = params;
			this.url = url;
			this.method = "POST";
		}

		public DataUploaderTask(String url, String method,
				PostParameter[] params, Context context, UploadListener listener) {
			super();
			this.method = method;
			this.listener = listener;
			this.context = context;
			this.params = params;
			this.url = url;
		}

		@Override
		protected String doInBackground(String... params) {
			String source = "";
			// A DiguException is caught and leaves source as "", which onPostExecute treats as a
			// failure.
			try {
				Trace.log("upload url: " + url);
				System.out.print(this.params);
				source = HttpUtility.openUrl(context, url, method, this.params);

				Trace.log("Uploader source:" + source);
			} catch (DiguException e) {
				e.printStackTrace();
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
			System.out.println("onpost1");
			if (listener != null) {
				// A response counts as failed when it is empty or contains "error" or "fail"
				// anywhere. So a body like {"status":"fail"} goes to onFail with the full text, as
				// does any success body that happens to contain either word.
				if (source.equals("") || source.contains("error") || source.contains("fail")) {
					listener.onFail(source);
				} else {
					listener.onFinish(source);
				}
			}
		}

	}
}
