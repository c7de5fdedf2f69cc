/*
 * Lets the user write a caption for an image and share it to Sina Weibo through its statuses API
 * or to QQ through the Tencent SDK. onCreate reads the image URL, the target network and a pin id
 * from the launching intent, loads the preview and opens the keyboard on the caption field. The
 * complete button sends the caption to the chosen network. For Weibo, DataUploader posts the
 * image, and its callbacks onFinish and onFail set the activity result and close the screen. For
 * QQ, the SDK share call is made and onActivityResult hands results back to the Tencent instance.
 */
package com.norsazo.favorite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.R;
import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.common.http.DataUploader;
import com.norsazo.favorite.common.http.PostParameter;
import com.norsazo.favorite.utils.ShareUtils;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.waterfall.library.util.ImageFetcher;

import java.io.File;
import java.net.URLEncoder;

/**
 * @Title: ShareActivity.java
 * @Package com.norsazo.favorite.activity
 * @Description: (分享界面)
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, DataUploader.UploadListener{
	
	/**
	 * Result code set by onFinish. It has the same value as SINA, but the two are used for
	 * unrelated purposes.
	 */
	public static final int SHARE_RESULT_OK = 100;
	
	/**
	 * Result code set by onFail, whether the image download or the upload failed.
	 */
	public static final int SHARE_RESULT_ERROR = 101;
	
	private View cancle; // 取消按钮
	
	private View complete; // 完成按钮
	
	private EditText editContent; // 微博文字
	
	private ImageView shareImage; // 分享图片
	
	private TextView textView; // 微博显示字样
	
	/**
	 * Posts the Weibo requests, and this activity is passed in as the listener that receives
	 * onFinish or onFail.
	 */
	private DataUploader uploader = new DataUploader();
	
	private Context context;
	
	private ImageFetcher imageFetcher;
	
	private String imageUrl;
	
	/**
	 * Filled only when sns is SINA, and sent as the access_token parameter of each Weibo request.
	 */
	private String accessToken; // 微博授权Token

	private static final String SCOPE = 
			"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends," + 
			"upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face," + 
			"get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo"; 
	
	/**
	 * 微博接口地址前缀
	 */
	public static final String SERVER_SINA_URL_PRIX = "https://api.weibo.com/2/statuses";
	
	public static final int SINA = 100;
	
	public static final int qzone = 101;
	
	/**
	 * Holds SINA or qzone. Any other value makes both onCreate and onClick skip all
	 * network-specific steps.
	 */
	private int sns; // sns 分享
	
	private int pinId;
	
	private Tencent tencent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		this.context = this;
		imageFetcher = new ImageFetcher(this);
		initViews();
		imageUrl = getIntent().getStringExtra("imageUrl");
		// A missing "sns" extra defaults to SINA, so a caller that passes only imageUrl gets a
		// Weibo share.
		sns = getIntent().getIntExtra("sns", SINA);
		// A missing "pinId" extra gives 0.
		pinId = getIntent().getIntExtra("pinId", 0);
		if (sns == SINA) {
			// The token comes from the Weibo credentials saved through ShareUtils.
			accessToken = ShareUtils.readSinaAccessToken(context).getToken();
			// Appends the network name to the title text already set in the layout.
			textView.setText(textView.getText() + "微博");
		} else if (sns == qzone) {
			textView.setText(textView.getText() + "空间");
			// The Tencent instance is created only on this path, and both the QQ branch of onClick
			// and onActivityResult call into it.
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
		imageFetcher.loadImage(imageUrl, shareImage);
		// Focus is requested first so that showSoftInput attaches the keyboard to the caption
		// field.
		editContent.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editContent, 0);
	}
	
	private void initViews() {
		cancle = findViewById(R.id.show_left_menu_btn);
		complete = findViewById(R.id.show_right_menu_btn);
		textView = (TextView) findViewById(R.id.square_title);
		editContent = (EditText) findViewById(R.id.edit_content);
		shareImage = (ImageView) findViewById(R.id.share_image);
		cancle.setOnClickListener(this);
		complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the two views that initViews registered.
		if (v == cancle) {
			finish();
		} else if (v == complete) {
			String content = editContent.getText().toString();
			// A blank or whitespace-only caption is replaced with a default text, so the post is
			// never sent empty.
			if (content == null || content.trim().length() <= 0) {
				content = "说点什么呢~";
			}
			if (sns == SINA) {
				// The screen stays until the upload answers: onFinish or onFail sets the result,
				// shows the toast and finishes.
				shareImageWithText4Sina(imageUrl, content); // 微博分享
			} else if (sns == qzone){
				// The Tencent SDK reads the title, imageUrl, targetUrl and appName keys. The
				// listener is null, so this screen gets no callback from the QQ share and stays
				// open.
				Bundle bundle = new Bundle(); 
				bundle.putString("title", content); 
				bundle.putString("imageUrl", imageUrl); 
				bundle.putString("targetUrl", "http://www.pinwall.example/"); 
				bundle.putString("appName", "嘀咕图片墙"); 
				tencent.shareToQQ((Activity)context,bundle, null);  
			}
		}
		// Runs after every click, cancel included, so the keyboard is hidden on both paths.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//隐藏软键盘
		imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
	}

	/**
	 * 纯文本微博
	 * @param text
	 */
	private void shareText4Sina(String text) {
		// Text-only post to update.json with the token and the raw caption.
		String url = SERVER_SINA_URL_PRIX + "/update.json";
		uploader.upload(url, new PostParameter[]{
				new PostParameter("access_token", accessToken), 
				new PostParameter("status", text)}, 
				this, 
				null);
	}
	
	/***
	 * 图文微博
	 * @param imageUrl
	 * @param text
	 */
	private void shareImageWithText4Sina(String imageUrl, String text) {
		// The image-and-text post goes to the upload.json endpoint.
		String url = SERVER_SINA_URL_PRIX + "/upload.json";
		// The image is fetched to a local file first. If that fails, nothing is uploaded and the
		// share fails through onFail.
		File file = ImageFetcher.downloadBitmap(this, imageUrl);
		if (file != null) {
			// The caption is URL-encoded here, and pic carries the local path of the downloaded
			// file, not the remote URL.
			uploader.uploadSinaImage(url, new PostParameter[]{
					new PostParameter("access_token", accessToken), 
					new PostParameter("status", URLEncoder.encode(text)), 
					new PostParameter("pic", file.getPath())}, 
					this, 
					this);
		} else {
			onFail("");
		}
	}

	/**
	 * 上传分享数据返回处理 (微博)
	 */
	@Override
	public void onFinish(String source) {
		// The result intent names the class of the activity that the application reports as the
		// one before this screen. The result, a toast and an analytics event come before the
		// screen closes.
		Activity activity = FavoriteApplication.getInstance().getBeforeMeActivity();
        Intent intent = new Intent(this, activity.getClass());
        setResult(SHARE_RESULT_OK, intent);
        Toast.makeText(this, getString(R.string.send_ok), Toast.LENGTH_SHORT).show();
        // The analytics label is chosen from sns. Any value other than SINA is counted as qzone.
        MobclickAgent.onEvent(this, "share", sns == SINA ? "sina" : "qzone");
        super.finish();
	}

	/**
	 * 上传分享失败处理(微博)
	 */
	@Override
	public void onFail(String msg) {
		// Same steps as onFinish, but with the error code and message and no analytics event.
		Activity activity = FavoriteApplication.getInstance().getBeforeMeActivity();
        Intent intent = new Intent(this, activity.getClass());
        setResult(SHARE_RESULT_ERROR, intent);
        Toast.makeText(this, getString(R.string.send_error), Toast.LENGTH_SHORT).show();
        super.finish();
	}
	
	 @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The Tencent SDK gets the result before the base class, so the QQ share flow can finish.
	    tencent.onActivityResult(requestCode, resultCode, data);
	    super.onActivityResult(requestCode, resultCode, data);
	 }

}
