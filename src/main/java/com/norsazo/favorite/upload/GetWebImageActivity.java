/*
 * Shows the page named by the "url" extra in an in-app WebView, with a back button that finishes
 * the activity.
 */
package com.norsazo.favorite.upload;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsazo.favorite.R;
import com.norsazo.favorite.base.BaseActivity;

/**
 * 打开图片的来源网页（extra "url"）
 */
public class GetWebImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_web_image);
		WebView webView = (WebView) findViewById(R.id.web_view);
		// Setting a plain WebViewClient keeps link navigation inside this WebView rather than
		// handing it to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
