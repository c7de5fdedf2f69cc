/*
 * Sends an image to one social network chosen per instance. getInstance binds the target, a
 * Context and a Handler. shareImage routes Sina and Qzone through ShareActivity for a result, and
 * for Weixin chats or timelines it builds and sends a webpage message with a thumbnail.
 * shareText2Sina posts an image and text straight to the Weibo upload endpoint. The Sina token
 * lives in the "sina_save" preferences, which the static helpers write, read and clear. When that
 * token is not valid, the Handler gets a message with what 100.
 */
package com.norsazo.favorite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.R;
import com.norsazo.favorite.activity.ShareActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.http.DataUploader;
import com.norsazo.favorite.common.http.PostParameter;
import com.norsazo.favorite.share.OauthManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.waterfall.library.util.ImageFetcher;
import com.waterfall.library.util.ToastUtils;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;

public class ShareUtils {
	public static enum SnsType{Sina,Qzone ,Weixin,Timelines}
	
	private ShareUtils(){}
	private SnsType sns;
	private Context context;
	private Handler handler;
	private IWXAPI weixin;
	
	/**
	 * Returns a new instance on every call. The context must be an Activity for the Sina and Qzone
	 * paths, which cast it to start ShareActivity for a result.
	 */
	public static ShareUtils getInstance(Context context, SnsType sns, Handler handler){
		ShareUtils shareUtils = new ShareUtils();
		shareUtils.sns = sns;
		shareUtils.context = context;
		shareUtils.handler = handler;
		return shareUtils;
	}
	
	public void shareImage(int pinId, String imageUrl){
		switch(sns){
			case Sina:
				// The check uses the token and expiry stored by saveSinaExpiresIn.
				if(readSinaAccessToken(context).isSessionValid()){
					// 分享到新浪微博
					Intent intent = new Intent(context, ShareActivity.class);
					intent.putExtra("imageUrl", imageUrl);
					intent.putExtra("pinId", pinId);
					// The sns extra marks the target: ShareActivity.SINA or ShareActivity.qzone. The
					// result comes back with request code SHARE_REQUEST_CODE.
					intent.putExtra("sns", ShareActivity.SINA);
					((Activity)context).startActivityForResult(intent, SHARE_REQUEST_CODE);
				}else{
					
					// With no valid Sina token, a user who is not logged in goes to registration.
					// A logged-in user is reported to the handler as what 100, with arg1 the pin
					// id and obj the image URL.
					if (!Constant.checkLogin(context)) {//没登录
						Intent intent = new Intent(context, RegisterActivity.class);
						context.startActivity(intent);
					}else{
						handler.sendMessage(handler.obtainMessage(100, pinId, 0, imageUrl));
					}
				}
				break;
			// Qzone checks no token here; ShareActivity is opened directly.
			case Qzone:
				// 分享到QQ空间
				Intent intent = new Intent(context, ShareActivity.class);
				intent.putExtra("imageUrl", imageUrl);
				intent.putExtra("pinId", pinId);
				intent.putExtra("sns", ShareActivity.qzone);
				((Activity)context).startActivityForResult(intent, SHARE_REQUEST_CODE);
				break;
			case Weixin:
				// 发送到微信
				sendWeixin(false, imageUrl, pinId);
				break;
			case Timelines:
				// 发送到朋友圈
				sendWeixin(true, imageUrl, pinId);
				break;
		}
	}
	
	public void shareText2Sina(String imageUrl, String text){
		if (readSinaAccessToken(context).isSessionValid()) {
			final String url = "https://api.weibo.com/2/statuses/upload.json";
			//下载到本地
			File file = ImageFetcher.downloadBitmap(context, imageUrl);																									
			// A null file sends nothing and fails at once. The callers show the progress dialog
			// before or just after this call, so the failure is posted to close it either way.
			if(file !=null){
				// The access token sent comes from OauthManager's "sina" entry, while the validity
				// check above reads the preferences. The status text is URL-encoded with the
				// platform default charset.
				new DataUploader().uploadSinaImage(url, 
						new PostParameter[] {
							new PostParameter("access_token",OauthManager.getInstance().get(context,
									"sina").getBlog_access_token()),
							new PostParameter("status", URLEncoder.encode(text)),
							new PostParameter("pic", file.getPath()) }, context,  new DataUploader.UploadListener() {
								// Both callbacks close the progress dialog first, then show a
								// success or failure toast.
								@Override
								public void onFinish(String result) {
									ProgressDialogUtils.dismissProcessDialog();
									ToastUtils.makeText(context, context.getString(R.string.send_ok),Toast.LENGTH_SHORT);
								}
								
								@Override
								public void onFail(String error) {
									ProgressDialogUtils.dismissProcessDialog();
									ToastUtils.makeText(context, context.getString(R.string.send_error),Toast.LENGTH_SHORT);
								}
					  });
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ProgressDialogUtils.dismissProcessDialog();
						ToastUtils.makeText(context, context.getString(R.string.send_error),Toast.LENGTH_SHORT);
					}
				});
			}
		} else {
			// obtainMessage(what, obj) leaves arg1 at 0, so unlike shareImage this message carries
			// no pin id.
			handler.sendMessage(handler.obtainMessage(100, imageUrl));
		}
	}
	
	/**
	 * 发送到微信
	 * @param isTimelines
	 * @param imageUrl
	 * @param pinId
	 */
	private void sendWeixin(boolean isTimelines, String imageUrl,int pinId) {
		try{
			// A new API object is created for every send.
			weixin = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
			// 下载缩略图到本地
			File file = ImageFetcher.downloadBitmap(context, imageUrl);
			// If the download returned null, getPath throws and the catch below drops the whole
			// send.
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
				
			// The link carries the pin id and a from value, timelines or wxchat, matching the
			// target.
			WXWebpageObject webpageObject = new WXWebpageObject("http://203.0.113.10/wx?pinId="+pinId+"&from="+(isTimelines?"timelines":"wxchat"));
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpageObject;
			// For chats the text goes into description under a fixed title; for timelines it goes
			// into title with no description. A pin id of 0 picks the long invitation text, and
			// any other id picks the short one.
			if(!isTimelines){
				msg.title = "☆*:.｡. o(≧▽≦)o .｡.:*☆";
				if(pinId == 0)
					msg.description = "我正在玩@嘀咕 APP android版 ，这是个很不错的图片收集工具，还有很多罕见的高清美图，你们也快来看看吧，很不错的手机应用哦~~";
				else
					msg.description = "开启嘀咕 发现精彩";
			}else{
				if(pinId == 0)
					msg.title = "我正在玩@嘀咕 APP android版 ，这是个很不错的图片收集工具，还有很多罕见的高清美图，你们也快来看看吧，很不错的手机应用哦~~";
				else
					msg.title = "开启嘀咕 发现精彩";
			}
			
			// The thumbnail is forced to 100×100, ignoring aspect ratio. The full bitmap is
			// recycled at once, and the thumbnail is recycled after encoding because needRecycle
			// is true.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			bmp.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = isTimelines?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			
			weixin.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	/**
	 * Encodes as PNG, for which the quality value is ignored. With needRecycle the bitmap is
	 * recycled after encoding, so the caller must not use it again.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		
		if(needRecycle)
			bmp.recycle();
		
		byte[] result = output.toByteArray();
	try {
		output.close();
	} catch (Exception e) {
		e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 新浪微博数据保存
	 * @param context
	 * @param token
	 */
	public static void saveSinaExpiresIn(Context context,Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences( "sina_save", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// The keys token and expiresTime must match those read in readSinaAccessToken.
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}
	
	/**
	 * 读取新浪微博授权信息
	 */
	public static Oauth2AccessToken readSinaAccessToken(Context context){
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences("sina_save", Context.MODE_APPEND);
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
	
	/**
	 * 清除新浪微博授权信息
	 */
	public static void clearSinaAccessToken(Context context){
		SharedPreferences pref = context.getSharedPreferences("sina_save", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Clearing removes both keys, so a later readSinaAccessToken falls back to its defaults.
		editor.clear();
		editor.commit();
	}
	

	/**
	 * The request code that shareImage starts ShareActivity with.
	 */
	public static final int SHARE_REQUEST_CODE = 100;
	

}
