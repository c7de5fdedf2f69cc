/*
 * Runs the personal settings screen: it loads the user's profile, shows the head picture and
 * nickname, and lets the user change the picture, bind or unbind the Sina and Qzone accounts,
 * clear the disk image cache, send a message, open a follow page and sign out. Work that finishes
 * off the main thread, such as the profile request and the cache-clearing thread, reports back
 * through the one handler, which updates the views on the main thread. The account-binding
 * listeners are given that same handler. Each binding row keeps its state in its click listener,
 * and every bind or unbind result swaps in a listener with the opposite state. Camera, gallery and
 * SDK login results all come back through onActivityResult.
 */
package com.norsazo.favorite.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.favorite.FavoriteApplication;
import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.R;
import com.norsazo.favorite.base.BaseActivity;
import com.norsazo.favorite.clickEvent.base.BaseClickEvent;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.ImageManager;
import com.norsazo.favorite.common.http.DataLoader;
import com.norsazo.favorite.common.util.UrlUtility;
import com.norsazo.favorite.feed.FeedReplyActivity;
import com.norsazo.favorite.nologin.EverythingActivity;
import com.norsazo.favorite.share.OauthManager;
import com.norsazo.favorite.share.Qzone;
import com.norsazo.favorite.share.QzoneOauthListener;
import com.norsazo.favorite.share.SimpleOauthProgress;
import com.norsazo.favorite.share.Sina;
import com.norsazo.favorite.share.SinaOauthListener;
import com.norsazo.favorite.utils.FileUtils;
import com.norsazo.favorite.utils.ShareUtils;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.waterfall.library.util.DiskLruCache;
import com.waterfall.library.util.ImageFetcher;
import com.waterfall.library.util.ImageWorker;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request codes for the two picture sources, matched in onActivityResult.
	 */
	private static final int CAPUTRE = 0;
	private static final int GETIMAGE = 1;
	
	private ImageView headpic;
	private RelativeLayout headLayout;
	/**
	 * Set by updateUI from the profile answer and read when the head picture is tapped.
	 */
	private String headUrl;
	private RelativeLayout editNickName;
	private TextView nickName;
	private LinearLayout logout;
	private View sendMsgToDigu,sina,qzone;
	private TextView sinaBindText,qzoneBindText;
	private View clear;
	
	private Weibo sinaWeibo;
	private SsoHandler ssoHandler;
	
	private Tencent tencent; 
	private View followWeixin;
	
	public static final int DATA_OK = 1;
	
	
	private TextView clearCache,clearCahceText;
	private ProgressBar clearCacheBar;
	
	/**
	 * The running clear, if any, kept so that onKeyDown can interrupt it.
	 */
	private ClearCache clearThread;
	
	/**
	 * Assigned in onCreate and used by the handler to reach the shared preferences.
	 */
	Context context;
	/**
	 * Shared by BindSnsClick, which creates it, the listeners it is passed to, and the handler,
	 * which dismisses it once a bind or unbind result arrives.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * These codes differ from DATA_OK and from 109 and 110, so one handler can tell every sender
	 * apart.
	 */
	private static final int DELETE_A_IMAGE_CACHE_OK	= 0x0a;
	private static final int DELETE_ALL_CACHE_OK		= 0x0b;
	
	/**
	 * Built with no Looper argument while the activity is created on the main thread, so every
	 * message here runs on the main thread and may touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case DATA_OK:
					updateUI((String)msg.obj);
					break;
				case DELETE_A_IMAGE_CACHE_OK:
					clearCacheBar.incrementProgressBy(1);
					break;
				case DELETE_ALL_CACHE_OK:
					// Sent last by ClearCache, even when it was interrupted, so the progress views
					// are always hidden and the label shows the size that is left.
					clearCacheBar.setVisibility(View.GONE);
					clearCahceText.setVisibility(View.GONE);
					clearCache.setText("清除图片缓存（" + getCacheSize() + "）");
					clearCache.setVisibility(View.VISIBLE);
					break;
				// Marks a platform as bound. Its label becomes un_bind and a new BindSnsClick with
				// curBind true replaces the row's listener, so the next tap unbinds.
				case 110: {
					// msg.obj: 111 = sina, 112 = qzone
					int oauth = (Integer) msg.obj;
					if (oauth == 111) {
						MobclickAgent.onEvent(SettingActivity.this, "bind", "sina_bind");
						sinaBindText.setText(getString(R.string.un_bind));
						sina.setOnClickListener(new BindSnsClick(SettingActivity.this,BindSnsClick.SNS_SINA,true));
					} else if (oauth == 112){
						MobclickAgent.onEvent(SettingActivity.this, "bind", "qzone_bind");
						qzoneBindText.setText(getString(R.string.un_bind));
						qzone.setOnClickListener(new BindSnsClick(SettingActivity.this,BindSnsClick.SNS_QZONE,true));
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(SettingActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
					break;
				}
				// Marks a platform as unbound, the reverse of 110. The stored account is blanked
				// in the preferences, and only the Sina branch also clears a saved token.
				case 109: {
					int curOauth = (Integer) msg.obj;
					if (curOauth == 111) {
						MobclickAgent.onEvent(SettingActivity.this, "bind", "sina_unbind");
						sinaBindText.setText(getString(R.string.no_bind));
						sina.setOnClickListener(new BindSnsClick(SettingActivity.this,BindSnsClick.SNS_SINA,false));
						SharedPreferences.Editor editor = context.getSharedPreferences("digufavorite", Context.MODE_PRIVATE).edit();
						editor.putString("sina", "");
						editor.commit();
						//清除掉本地的access_token
						ShareUtils.clearSinaAccessToken(SettingActivity.this);
					} else if (curOauth == 112) {
						MobclickAgent.onEvent(SettingActivity.this, "bind", "qzone_unbind");
						qzoneBindText.setText(getString(R.string.no_bind));
						qzone.setOnClickListener(new BindSnsClick(SettingActivity.this,BindSnsClick.SNS_QZONE,false));
						SharedPreferences.Editor editor = context.getSharedPreferences("digufavorite", Context.MODE_PRIVATE).edit();
						editor.putString("qzone", "");
						editor.commit();
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(SettingActivity.this, "解除绑定成功", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	DataLoader dataLoader = new DataLoader();
	DataLoader.DataListener settingInfoListener = new DataLoader.DataListener() {
		@Override
		public void onFinish(String source) {
			// Goes through the handler so that updateUI runs on the main thread.
			handler.sendMessage(handler.obtainMessage(DATA_OK,source));
		}

		@Override
		public void onFail(String message) {
			Toast.makeText(SettingActivity.this, "请求数据出错", Toast.LENGTH_SHORT).show();
		}

	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_personal);
		context = this;
		FavoriteApplication.getInstance().addActivity(this);

		// initView must run first because it fills the view fields that the lines below and the
		// handler use.
		initView();
		getUserData();
		setNeedMenu(true, false, null);
		clearCache.setText("清除图片缓存（" + getCacheSize()+"）");
		
		headpic.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		editNickName.setOnClickListener(this);
		logout.setOnClickListener(this);
		sendMsgToDigu.setOnClickListener(this);
		clear.setOnClickListener(this);
		followWeixin.setOnClickListener(this);
		
	}

	/**
	 * Reports the size of the "digu" disk cache as formatted text. Any exception while measuring
	 * gives "0 M".
	 */
	private String getCacheSize(){
		File cacheDir = DiskLruCache.getDiskCacheDir(this, "digu");
		String cacheSize = "";
		try{
			cacheSize = FileUtils.FormetFileSize(FileUtils.getFileSize(cacheDir));
		}catch(Exception e){
			e.printStackTrace();
			cacheSize = "0 M";
		}
		return cacheSize;
	}
	
	@SuppressWarnings("unused")
	private void getUserData(){
		
		String url =  UrlUtility.getUrl("http://api.app.example:8089/pin/personal", null);
		dataLoader.getData(url, this, settingInfoListener );
	}
	
	private void initView(){
		
		headpic = (ImageView)findViewById(R.id.personal_userhead);
		headLayout = (RelativeLayout)findViewById(R.id.head_pic);
		nickName = (TextView)findViewById(R.id.nick_name);
		editNickName = (RelativeLayout)findViewById(R.id.edit_nickname);
		logout = (LinearLayout)findViewById(R.id.logout);
		sendMsgToDigu = findViewById(R.id.set_suggest);
		clearCache = (TextView)findViewById(R.id.clear_image_cache);
		sina = findViewById(R.id.set_bind_sina);
		qzone = findViewById(R.id.set_bind_qzone);
		
		sinaBindText = (TextView)findViewById(R.id.bind_sina_txt);
		qzoneBindText = (TextView)findViewById(R.id.bind_qzone_txt);
		clear = findViewById(R.id.set_clear_cache);
		clearCahceText = (TextView)findViewById(R.id.clear_cache_text);
		clearCacheBar = (ProgressBar)findViewById(R.id.clear_cache_bar);
		
		followWeixin = findViewById(R.id.set_follow_weixin); 
		Sina sinaOauth = (Sina)OauthManager.getInstance().get(SettingActivity.this, "sina");
		Qzone qzoneOauth = (Qzone)OauthManager.getInstance().get(SettingActivity.this, "qzone");
		
		sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
		ssoHandler = new SsoHandler(SettingActivity.this,sinaWeibo);
		tencent = Tencent.createInstance("YOUR_QZONE_APP_ID", this);
		// An account counts as bound only when it is non-null and not blank. For example, an
		// account of "  " trims to length 0, so the row gets an unbound listener and keeps its
		// default label.
		if (sinaOauth == null || sinaOauth.getAccount() == null || sinaOauth.getAccount().trim().length() <= 0) {
			sina.setOnClickListener(new BindSnsClick(SettingActivity.this,BindSnsClick.SNS_SINA,false));
		} else {
			sinaBindText.setText(getString(R.string.un_bind));
			sina.setOnClickListener(new BindSnsClick(SettingActivity.this,BindSnsClick.SNS_SINA,true));
		}
		if (qzoneOauth == null || qzoneOauth.getAccount() == null || qzoneOauth.getAccount().trim().length() <= 0) {
			qzone.setOnClickListener(new BindSnsClick(SettingActivity.this,BindSnsClick.SNS_QZONE,false));
		} else {
			qzoneBindText.setText(getString(R.string.un_bind));
			qzone.setOnClickListener(new BindSnsClick(SettingActivity.this,BindSnsClick.SNS_QZONE,true));
		}
		
	}
	
	/**
	 * Click handler for one binding row. The id handed to the base class selects SNS_SINA or
	 * SNS_QZONE, and curBind says whether that platform is bound now.
	 */
	class BindSnsClick extends BaseClickEvent {
		public static final int SNS_SINA = 1;
		public static final int SNS_QZONE = 2;
		
		private boolean curBind;
		private BindSnsClick(Context context, int id) {
			super(context, id);
		}
		
		public BindSnsClick(Context context, int id,boolean curBind) {
			super(context, id);
			this.curBind = curBind;
		}

		@Override
		public void onClick(View v) {
			// A user who is not signed in is sent to the register screen and no dialog opens.
			if(!Constant.checkLogin(context)){
				Intent intent = new Intent(context,RegisterActivity.class);
				startActivity(intent);
			}else{
				// The dialog is indeterminate and cancelable, and it is handed to the listeners
				// below so a result can close it.
				progressDialog = ProgressDialog.show(context, getString(R.string.msg_wait), getString(R.string.msg_linking), true, true);
				if (id == SNS_SINA) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					Sina sina = (Sina) OauthManager.getInstance().get(context, "sina");
					// An unbind goes straight to the server. A bind first runs the SDK
					// authorization, whose reply comes back through onActivityResult.
					if (curBind) {
						sina.setMethod("unbind");
						sina.bindToServer(context, new SimpleOauthProgress(context, handler, progressDialog, sina, null, "unbind"));
					} else {
						ssoHandler.authorize(new SinaOauthListener(context,handler,progressDialog,sina,(curBind ? "unbind" : "bind")));
					}
				} else if (id == SNS_QZONE){
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					Qzone qzone = (Qzone) OauthManager.getInstance().get(context, "qzone");
					if (curBind) {
						qzone.setMethod("unbind");
						qzone.bindToServer(context, new SimpleOauthProgress(context, handler, progressDialog, null, qzone, "unbind"));
					} else {
						tencent.login(SettingActivity.this, "all", new QzoneOauthListener(context,handler,progressDialog,qzone,(curBind ? "unbind" : "bind")));
					}
					
				}
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		
		// Offers camera (index 0) or gallery (index 1). Both answers arrive in onActivityResult
		// under CAPUTRE or GETIMAGE.
		if(v == headLayout){
			final CharSequence[] items = {"相机","相册"};
			new AlertDialog.Builder(this).setTitle("选择上传方式")
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0){
						//调用摄像头
						ImageManager.ensureFileDir(Constant.PHOTO_DIR + "temp.jpg");
						Intent takePicture= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						takePicture.putExtra("isHasPic", true);
						takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.PHOTO_DIR + "temp.jpg")));
						takePicture.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						startActivityForResult(takePicture, CAPUTRE);
					}else if(which == 1){
						//调用相册
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, GETIMAGE);
					}
					
				}
			})
			.show();
		}else if(v == headpic && headUrl != null){
			// headUrl comes with the profile answer; before it, or with none, a tap does nothing.
			final ProgressBar loadingView = new ProgressBar(this);
			loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// A loading dialog is shown while the full-size picture downloads and is closed in
			// onImageLoaded.
			final AlertDialog ad = new AlertDialog.Builder(this).setTitle(null).setView(loadingView).show();
			ad.setCanceledOnTouchOutside(true);
			ImageView view = new ImageView(this);
			ImageFetcher imageFetcher = new ImageFetcher(this);
			// Keeps only the file name of headUrl, slash included, and puts it on the image host.
			// For example, ".../u/7/a.jpg" gives "/a.jpg".
			int index = headUrl.lastIndexOf('/');
			String temp = headUrl.substring(index);
			String url = "http://images.app.example"+ temp;
			imageFetcher.loadImage(url, view,false, new ImageWorker.Callback() {
				
				@Override
				public void onImageLoaded(ImageView imageView, String imageUrl) {
					loadingView.setVisibility(View.GONE);
					ad.dismiss();
					// Shows the loaded picture in a new dialog with no title, which closes when
					// the user touches outside it.
					Dialog d = new Dialog(SettingActivity.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.addContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					d.setCanceledOnTouchOutside(true);
					d.show();
				}
				
				@Override
				public void onImageError(ImageView imageView, String imageUrl,Throwable error) {
					
				}
			});
		}else if(v == editNickName){
			// The edit box starts with the nickname currently shown.
			final EditText exitText = new EditText(this);
			exitText.setText(nickName.getText());
			new AlertDialog.Builder(this).setTitle("用户昵称：")
			.setView(exitText)
			.setPositiveButton("提交", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(SettingActivity.this, exitText.getText().toString(), Toast.LENGTH_LONG).show();
				}
			})
			.setNegativeButton("取消", null)
			.show();
		}else if(v == logout){
			MobclickAgent.onEvent(this, "loginOut");
			// Passes the current Constant values back with false as the last argument.
			Constant.updateUserInfo(Constant.ACCESS_TOKEN, Constant.USERID, Constant.USERNAME, Constant.HEADPIC, false);
			// The signed-out user's Sina and QQ accounts and Sina token are not the next user's.
			context.getSharedPreferences("digufavorite", Context.MODE_PRIVATE).edit().remove("sina").remove("qzone").commit();
			ShareUtils.clearSinaAccessToken(this);
			// Before the start screen opens, the application's clearAll runs, and
			// FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
			FavoriteApplication.getInstance().clearAll();
			Intent intent = new Intent();
			intent.setClass(this, EverythingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
		}else if(v == sendMsgToDigu){
			// A user who is not signed in goes to registration, and this screen closes.
			if(!Constant.checkLogin(this)){
				Intent intent = new Intent(this,RegisterActivity.class);
				startActivity(intent);
				SettingActivity.this.finish();
			}else{
				Intent r_intent = new Intent();
				r_intent.setClass(SettingActivity.this, FeedReplyActivity.class);
				// The reply screen opens with fixed extras that aim the message at one set uid
				// with type "sendMsg".
				r_intent.putExtra("uid", 10000);
				r_intent.putExtra("ctype", 100);
				r_intent.putExtra("type", "sendMsg");
				r_intent.putExtra("userName", "小助手");
				SettingActivity.this.startActivity(r_intent);
			}
		}else if(v == clear){
			File cacheDir = DiskLruCache.getDiskCacheDir(this, "digu");
			if (cacheDir != null && cacheDir.exists()) {
				// The progress bar's maximum is the count from FileUtils.getlist. Each deleted
				// file then moves the bar by one, so with 40 files the bar runs from 0 to 40.
				int totalSize = FileUtils.getlist(cacheDir);
				// An empty or missing cache starts no thread and leaves the label as it is.
				if(totalSize > 0){
					clearCacheBar.setMax(totalSize);
					clearCache.setVisibility(View.GONE);
					clearCahceText.setVisibility(View.VISIBLE);
					clearCacheBar.setVisibility(View.VISIBLE);
					clearThread = new ClearCache();
					clearThread.start();
				}
			}
		}else if(v == followWeixin){
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/r/63VQSD7EJ2NYrXor9yD5"));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}
	}

	/**
	 * Deletes the cache files one by one on a worker thread and reports each one to the handler.
	 */
	class ClearCache extends Thread{

		@Override
		public void run() {
			File cacheDir = DiskLruCache.getDiskCacheDir(SettingActivity.this, "digu");
			if(cacheDir != null && cacheDir.exists()){
				File[] allFiles = cacheDir.listFiles();
				if(allFiles != null && allFiles.length>0){
					for(File imageCache:allFiles){
						// Checked before each file, so an interrupt from onKeyDown stops the loop
						// between deletions.
						if(isInterrupted()){
							break;
						}
						// Only plain files at the top level are deleted. Subdirectories are
						// skipped and add no progress.
						if(imageCache.isFile()){
							imageCache.delete();
							// The step is sent whether or not delete succeeded.
							handler.sendEmptyMessage(DELETE_A_IMAGE_CACHE_OK);
						}
					}
				}
			}
			handler.sendEmptyMessage(DELETE_ALL_CACHE_OK);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Pressing back during a clear interrupts the worker, which stops before its next file. The
		// key is still passed to super, so the screen closes as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && clearThread != null && clearThread.isAlive()){
			clearThread.interrupt();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave the head picture unchanged.
		if(resultCode == RESULT_OK){
			String newPicUrl = Constant.PHOTO_DIR + "Photo~camera.jpg";
			switch(requestCode){
			case CAPUTRE:
				// The camera wrote temp.jpg. It is handed on under the fixed name
				// Photo~camera.jpg, and that file is what gets shown.
				ImageManager.writeFileExAndDelSrc(Constant.PHOTO_DIR+"temp.jpg", newPicUrl);
				headpic.setImageURI(Uri.fromFile(new File(newPicUrl)));
				break;
			case GETIMAGE:
				Uri uri = data.getData();
				headpic.setImageURI(uri);
				break;
			}
		}
		// Every result is also passed to both SDKs, because their login and authorize flows were
		// started from this activity and finish through this callback.
		tencent.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads headPic and userName from the profile JSON. headUrl is stored before the image loads,
	 * so if userName is missing it stays set while the nickname stays as it was. Any parse error
	 * is only printed.
	 */
	private void updateUI(String result){
		try {
			JSONObject json = new JSONObject(result);
			headUrl = json.getString("headPic");
			ImageFetcher loader = new ImageFetcher(this);
			loader.loadImage(headUrl, headpic);
			nickName.setText(json.getString("userName"));
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
}
