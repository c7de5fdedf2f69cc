/*
 * Shows one image full size with multi-touch zoom, plus back, download and source-website buttons.
 * The image URL from the Intent is rewritten to the fast host before loading. Download reuses that
 * rewritten URL. Website opens GetWebImageActivity with fromLink, or shows a toast when no link
 * was passed. Back, from either the key or the button, finishes with a fade and grow-out
 * transition.
 */
package com.norsazo.favorite.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsazo.favorite.R;
import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.clickEvent.MulitPointTouchListener;
import com.norsazo.favorite.upload.GetWebImageActivity;
import com.norsazo.favorite.utils.DownloadUtils;
import com.umeng.analytics.MobclickAgent;
import com.waterfall.library.util.ImageFetcher;
import com.waterfall.library.util.ImageWorker;
import com.waterfall.library.util.ToastUtils;

public class BigImageActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back,website, download;
	Context context;
	private String url;
	private String fromLink;
	private View loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromLink = "";
		setContentView(R.layout.view_big_image);
		loadingView = findViewById(R.id.loading_ll);
		ImageView bigImageView = (ImageView)findViewById(R.id.big_image);
		back = (ImageView)findViewById(R.id.back);
		website = (ImageView)findViewById(R.id.website);
		download = (ImageView) findViewById(R.id.download);
		context = this;
		back.setOnClickListener(this);
		website.setOnClickListener(this);
		download.setOnClickListener(this);
		
		ImageFetcher imageFetcher = new ImageFetcher(this);
		url = getIntent().getStringExtra("bigImageUrl");
		// May be null if the extra is absent; the website button treats null like an empty string.
		fromLink = getIntent().getExtras().getString("fromLink");
		if(!TextUtils.isEmpty(url)){
			// keep only the file name and load it from the fast image host
			int index = url.lastIndexOf('/');
			// For example, ".../pins/a/c.jpg" keeps "/c.jpg", including the slash, so the new URL
			// is the host followed by "/c.jpg".
			String temp = url.substring(index);
			url = "http://images-fast.pinwall.example" + temp;
			imageFetcher.loadImage(url, bigImageView,false, new ImageWorker.Callback() {
				
				@Override
				public void onImageLoaded(ImageView view, String url) {
					// The view switches to MATRIX scaling and hides the spinner only after the
					// image loads; on error the spinner stays visible.
					view.setScaleType(ImageView.ScaleType.MATRIX);
					loadingView.setVisibility(View.GONE);
				}
				
				@Override
				public void onImageError(ImageView view, String url, Throwable error) {
				}
			});
		}
		// Zoom and pan are handled by the touch listener on the image view itself.
		bigImageView.setOnTouchListener(new MulitPointTouchListener());
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Besides finishing with the transition, the key is still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.fade_in,R.anim.grow_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
			overridePendingTransition(R.anim.fade_in,R.anim.grow_out);
		}else if(v == download){
			// Records an analytics event before downloading the rewritten URL.
			MobclickAgent.onEvent(context, "downloadPic");
			DownloadUtils downloadUtils = new DownloadUtils();
			downloadUtils.downloadImage(url,this);
		}else if(v == website){
			// isEmpty covers both a missing link and an empty one.
			if(TextUtils.isEmpty(fromLink)){
				ToastUtils.makeText(context, "图片没有来源网址",Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent();
				intent.putExtra("url", fromLink);
				intent.setClass(context, GetWebImageActivity.class);
				context.startActivity(intent);
			}
		}
	}

}
