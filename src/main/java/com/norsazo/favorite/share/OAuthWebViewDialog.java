/*
 * Shows a dialog holding a WebView that opens an OAuth authorization page. It watches each
 * navigation for a URL that starts with the callback prefix. When one appears, it passes that URL
 * to the listener and closes. A progress dialog is shown while pages load. The dialog size is
 * picked from the screen orientation and scaled by the display density. Either the three-argument
 * constructor or set must run before the dialog is shown, because onCreate loads mUrl and the
 * client compares URLs against callback.
 */
package com.norsazo.favorite.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norsazo.favorite.R;
import com.norsazo.favorite.common.util.Trace;

public class OAuthWebViewDialog extends Dialog {

	private OnOauthListener mListener;
	private String mUrl;

	/**
	 * This prefix is compared with every URL the WebView starts or is redirected to.
	 */
	String callback = null;
	String sns = null;
	OauthInterface oauth;

	private LinearLayout content;
	private WebView webView;
	private ProgressDialog progress;
	/**
	 * Width and height in density-independent units; onCreate converts them to pixels.
	 */
	private static final float[] DIMENSIONS_LANDSCAPE = { 480, 260 };
	private static final float[] DIMENSIONS_PORTRAIT = { 320, 420 };

	private Context context;
	/**
	 * Set the first time onPageStarted reports a callback URL, so that path reports at most once.
	 */
	private boolean isFinish = false;

	public OAuthWebViewDialog(Context context) {
		super(context);
		this.context = context;
	}

	public OAuthWebViewDialog(Context context, OauthInterface oauth,
			OnOauthListener listener) {
		super(context);
		this.context = context;
		this.oauth = oauth;
		mUrl = oauth.getUri().toString();
		callback = oauth.getCallback();
		mListener = listener;

	}

	/**
	 * Lets a dialog built with the one-argument constructor be configured before it is shown.
	 */
	public void set(OauthInterface oauth, OnOauthListener listener) {
		this.oauth = oauth;
		mUrl = oauth.getUri().toString();
		callback = oauth.getCallback();
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progress = new ProgressDialog(getContext());
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setTitle(context.getResources().getString(R.string.msg_wait));
		progress.setMessage(context.getResources().getString(
				R.string.msg_linking));

		// The layout has to exist before setUpWebView, which adds the WebView to it.
		content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);

		// Window features must be requested before any content is added, which is why this comes
		// before addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Example: with density 1.5 in portrait, the size becomes 320*1.5+0.5 = 480 by 420*1.5+0.5
		// = 630 pixels; the +0.5 rounds to the nearest pixel.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// A square display counts as landscape, because portrait is chosen only when the width is
		// strictly less than the height.
		float[] dimensions = (display.getWidth() < display.getHeight()) ? DIMENSIONS_PORTRAIT
				: DIMENSIONS_LANDSCAPE;
		addContentView(content, new FrameLayout.LayoutParams(
				(int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1]
						* scale + 0.5f)));
	}

	private void setUpWebView() {
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new OAuthWebViewClient());
		webView.loadUrl(mUrl);
		FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(webViewLayoutParams);
		content.addView(webView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back stops loading and removes the progress dialog before cancelling, and the key is
		// still passed on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView != null) {
				webView.stopLoading();
			}
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		if (webView != null) {
			webView.stopLoading();
		}
		// Dismissed even when hidden after a page, so its window goes with this dialog.
		if (progress != null) {
			progress.dismiss();
		}
		super.onStop();
	}

	private class OAuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// On a callback URL the listener gets it and the dialog closes; returning true stops
			// the WebView from loading it.
			if (url.startsWith(callback)) {
				mListener.onPageLoad(oauth, url);
				view.stopLoading();
				dismiss();
				return true;
			}
			// Any other URL is loaded explicitly in this same view.
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Trace.log("Webview loading URL: " + url);
			// Once isFinish is set, later callback URLs fall into the else branch and only show
			// progress.
			if (url.startsWith(callback) && !isFinish) {
				mListener.onPageLoad(oauth, url);
				isFinish = true;
				dismiss();
			} else {
				super.onPageStarted(view, url, favicon);
				if (!(oauth.getBlog_name()).equals(4)) {
					if (progress != null && !progress.isShowing()) {
						progress.show();
					}
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel(); // 证书无效时中止加载
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The listener is told before the dialog closes, and the progress dialog is hidden
			// rather than dismissed, which leaves onStop to remove it.
			mListener.onReceivedError(errorCode, description, failingUrl);
			if (progress != null && progress.isShowing()) {
				progress.hide();
			}
			dismiss();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The listener is called for every page that finishes, including intermediate login
			// pages, not only the callback.
			mListener.onPageFinished(oauth, url);
			if (progress != null && progress.isShowing()) {
				progress.hide();
			}
		}
	}

}
