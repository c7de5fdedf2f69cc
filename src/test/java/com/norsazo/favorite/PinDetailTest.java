/*
 * Exercises the pin detail screen, the big-image screen and the share flows against StubServer and
 * the Sina, WeChat and QQ classes, whose static fields record the last request. The detail helper
 * builds a detail screen for a server pin and blocks until the asynchronous load has filled the
 * user name, so later assertions read loaded data. The next helper takes the next intent an
 * activity started. The big-image tests cover download and its notification, a failing save,
 * button pictures, source links and pinch zoom. The share tests check what reaches
 * StubServer.statuses, the toasts and ShareActivity's result code.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.favorite.activity.ShareActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.detail.PinDetailActivity;
import com.norsazo.favorite.personal.BigImageActivity;
import com.norsazo.favorite.upload.GetWebImageActivity;
import com.norsazo.favorite.utils.ShareUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PinDetailTest extends ServerTest {

	private static PinDetailActivity detail(int pinId) {
		// Passes the pin's url as thumbImage, as a list cell would. The user name turning
		// non-empty is the sign that the detail request has returned.
		Intent intent = new Intent().putExtra("pinId", pinId).putExtra("thumbImage", StubServer.pin(pinId).optString("url"));
		PinDetailActivity activity = Robolectric.buildActivity(PinDetailActivity.class, intent).setup().get();
		TextView user = (TextView) activity.findViewById(R.id.pin_detail_user_name);
		waitFor(() -> user.getText().length() > 0);
		return activity;
	}

	private static Intent next(Activity activity) {
		// Takes rather than peeks, so each call uses up one started intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theDetailShowsTheServersPinAndItsPictureOpensTheBigImage() {
		PinDetailActivity activity = detail(4);
		assertEquals("手工编织的杯垫", ((TextView) activity.findViewById(R.id.pin_detail_descript)).getText().toString());
		assertEquals("晴天", ((TextView) activity.findViewById(R.id.pin_detail_user_name)).getText().toString());
		// The picture opens BigImageActivity with the pin's url and source link. The user and
		// board areas then open owner 10001 and board 1.
		activity.findViewById(R.id.pin_detail_image).performClick();
		Intent big = next(activity);
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(StubServer.pin(4).optString("url"), big.getStringExtra("bigImageUrl"));
		assertEquals("http://www.example.com/pin4.html", big.getStringExtra("fromLink"));
		activity.findViewById(R.id.pin_detail_user).performClick();
		assertEquals(10001, next(activity).getIntExtra("uid", 0));
		activity.findViewById(R.id.pin_detail_board).performClick();
		assertEquals(1, next(activity).getIntExtra("boardId", 0));
	}

	@Test
	public void anUnknownPinShowsTheLoadError() {
		// No pinId 999 is known to the server here, so the detail request fails and the load-error
		// toast must appear.
		Intent intent = new Intent().putExtra("pinId", 999);
		Robolectric.buildActivity(PinDetailActivity.class, intent).setup();
		waitFor(() -> "数据加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static BigImageActivity bigImage(String link) {
		// Every big-image screen here shows the same picture. The link goes in as fromLink and may
		// be empty or null, which exercises the source-page button.
		Intent intent = new Intent().putExtra("bigImageUrl", "http://images.pinwall.example/pins/p3.png").putExtra("fromLink", link);
		return Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
	}

	@Test
	public void downloadSavesThePictureAndPostsANotification() {
		// Creates the external storage root so the download directory beneath it can be written.
		Environment.getExternalStorageDirectory().mkdirs();
		BigImageActivity activity = bigImage("");
		activity.findViewById(R.id.download).performClick();
		// The saved file takes the last path segment of the picture url, p3.png.
		File saved = new File(Constant.DOWNLOAD_IMAGE_DIR, "p3.png");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification marks the end of the save, so the file is read only after it appears. A
		// decoded height of 90 shows a real picture was written.
		waitFor(() -> shadowOf(notifications).size() == 1);
		assertTrue(saved.length() > 0);
		assertEquals(90, BitmapFactory.decodeFile(saved.getPath()).getHeight());
	}

	@Test
	public void aPictureThatCannotBeSavedIsNotAnnounced() {
		// Moving the download directory's parent aside makes the save fail. It is moved back
		// before the assertion so later tests find it again.
		File storage = new File(Constant.DOWNLOAD_IMAGE_DIR).getParentFile();
		storage.mkdirs();
		File aside = new File(storage.getPath() + "-aside");
		assertTrue(storage.renameTo(aside));
		// The download runs at once; its end waits on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BigImageActivity activity = bigImage("");
		activity.findViewById(R.id.download).performClick();
		// Idling the main looper delivers the download's end, so the absent notification is
		// checked after the task has finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(aside.renameTo(storage));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void theBigPicturesButtonsEachShowAPictureWithAWord() {
		BigImageActivity activity = bigImage("");
		Set<Integer> pictures = new HashSet<Integer>();
		// Each of the three buttons must show more than one colour, not a plain fill. The three
		// drawables must come from three different resources.
		for (int id : new int[] { R.id.back, R.id.website, R.id.download }) {
			Drawable picture = ((ImageView) activity.findViewById(id)).getDrawable();
			assertTrue(colours(picture).size() > 1);
			pictures.add(shadowOf(picture).getCreatedFromResId());
		}
		assertEquals(3, pictures.size());
	}

	@Test
	public void theSourcePageOpensWithALinkAndOtherwiseAToast() {
		// With a null link, the website button only shows a toast. With a link, it opens
		// GetWebImageActivity, which is built from that intent to check that its WebView loaded
		// the link.
		BigImageActivity noLink = bigImage(null);
		noLink.findViewById(R.id.website).performClick();
		assertEquals("图片没有来源网址", ShadowToast.getTextOfLatestToast());
		BigImageActivity withLink = bigImage("http://www.example.com/pin4.html");
		withLink.findViewById(R.id.website).performClick();
		Intent web = next(withLink);
		assertEquals(GetWebImageActivity.class.getName(), web.getComponent().getClassName());
		GetWebImageActivity page = Robolectric.buildActivity(GetWebImageActivity.class, web).setup().get();
		assertEquals("http://www.example.com/pin4.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void pinchZoomScalesThePicture() {
		BigImageActivity activity = bigImage("");
		ImageView picture = (ImageView) activity.findViewById(R.id.big_image);
		// The picture takes the touches' matrix once it has loaded, and a pinch to twice the distance doubles its scale.
		waitFor(() -> picture.getScaleType() == ImageView.ScaleType.MATRIX);
		float[] values = new float[9];
		picture.getImageMatrix().getValues(values);
		float scale = values[Matrix.MSCALE_X];
		// Both touches share one timestamp. The first finger lands at (100,100) and the second 100
		// pixels to its right, then moves to 200 pixels, so the scale read before must double
		// within 0.01.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Pointer index 1 is packed into the action's index bits so that the down is reported for
		// the second finger.
		picture.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 100));
		picture.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, props, 200));
		picture.getImageMatrix().getValues(values);
		assertEquals(2 * scale, values[Matrix.MSCALE_X], 0.01f);
	}

	/** Two fingers on a horizontal line, the given distance apart. */
	private static MotionEvent twoFingers(long t, int action, MotionEvent.PointerProperties[] props, float distance) {
		// Pointer count 2, precision 1 on both axes, and zero meta state, buttons, device, edge
		// flags, source and flags.
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = 100 + distance;
		coords[1].y = 100;
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void shareToSinaWithAValidTokenPostsTheStatusAndPicture() throws Exception {
		login(10001);
		// Saves a Sina token that lasts 3600 seconds, so the share button goes straight to
		// ShareActivity without authorising.
		ShareUtils.saveSinaExpiresIn(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("sina-token-1", "3600"));
		PinDetailActivity activity = detail(3);
		activity.findViewById(R.id.share_sina).performClick();
		Intent share = next(activity);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		((EditText) screen.findViewById(R.id.edit_content)).setText("好看的猫 #嘀咕#");
		// show_right_menu_btn is the share screen's send button.
		screen.findViewById(R.id.show_right_menu_btn).performClick();
		// The screen waits for the answer, to give its result.
		assertFalse(screen.isFinishing());
		// The server records each posted status. Its text, token and a picture of nonzero size are
		// checked, then the success toast, the finish and SHARE_RESULT_OK.
		waitFor(() -> StubServer.statuses.size() == 1);
		JSONObject status = StubServer.statuses.get(0);
		assertEquals("好看的猫 #嘀咕#", status.optString("text"));
		assertEquals("sina-token-1", status.optString("token"));
		assertTrue(status.optInt("picBytes") > 0);
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		assertEquals(ShareActivity.SHARE_RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void shareToSinaWithAnEmptyTokenFails() {
		login(10001);
		// sns is 100 and no Sina token is saved for this login, so sending fails, posts no status
		// and gives SHARE_RESULT_ERROR.
		Intent intent = new Intent().putExtra("imageUrl", StubServer.pin(3).optString("url")).putExtra("pinId", 3).putExtra("sns", 100);
		// ShareActivity answers to the screen opened before it.
		Robolectric.buildActivity(PinDetailActivity.class, new Intent().putExtra("pinId", 3)).setup();
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		screen.findViewById(R.id.show_right_menu_btn).performClick();
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, StubServer.statuses.size());
		assertEquals(ShareActivity.SHARE_RESULT_ERROR, shadowOf(screen).getResultCode());
	}

	@Test
	public void aPictureThatCannotBeFetchedFailsTheShare() {
		login(10001);
		ShareUtils.saveSinaExpiresIn(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("sina-token-1", "3600"));
		// The token is valid but the picture url cannot be fetched, so the screen still finishes
		// with SHARE_RESULT_ERROR.
		Intent intent = new Intent().putExtra("imageUrl", "http://images.pinwall.example/pins/none.png").putExtra("pinId", 3);
		Robolectric.buildActivity(PinDetailActivity.class, new Intent().putExtra("pinId", 3)).setup();
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		screen.findViewById(R.id.show_right_menu_btn).performClick();
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		assertEquals(ShareActivity.SHARE_RESULT_ERROR, shadowOf(screen).getResultCode());
	}

	@Test
	public void withoutATokenSinaIsAuthorisedThenShared() {
		login(10001);
		PinDetailActivity activity = detail(3);
		activity.findViewById(R.id.share_sina).performClick();
		// With no saved token, the click first goes through authorisation, so the test waits for
		// the started activity. The token must then be saved and the Sina account bound to user
		// 10001 on the server.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ShareActivity.class.getName(), next(activity).getComponent().getClassName());
		assertTrue(ShareUtils.readSinaAccessToken(activity).isSessionValid());
		assertEquals("1900000001", StubServer.user(10001).optJSONArray("blogs").optJSONObject(0).optString("blogAccount"));
	}

	@Test
	public void aRefusedSinaAccountIsNotKeptForTheNextShare() {
		login(10004);
		// 晴天's Sina account.
		SsoHandler.values = SsoHandler.sandbox("sandbox-sina-token", "2100000001", "86400");
		PinDetailActivity activity = detail(3);
		activity.findViewById(R.id.share_sina).performClick();
		waitFor(() -> "该账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog must be closed and the refused token not kept. A second click only
		// shows a second toast and starts nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.share_sina).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertNull(next(activity));
	}

	@Test
	public void shareToWeixinAndTimelinesSendsTheRequestWithItsScene() {
		PinDetailActivity activity = detail(3);
		// WeChat shares need no share screen; each click sends its request at once, recorded in
		// IWXAPI.lastReq. Chat uses the session scene and timeline the timeline scene, and the
		// thumbnail decodes to a width of 100.
		activity.findViewById(R.id.share_weixin).performClick();
		SendMessageToWX.Req chat = IWXAPI.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("开启嘀咕 发现精彩", chat.message.description);
		assertEquals(100, BitmapFactory.decodeByteArray(chat.message.thumbData, 0, chat.message.thumbData.length).getWidth());
		activity.findViewById(R.id.share_timeline).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.lastReq.scene);
		assertEquals("开启嘀咕 发现精彩", IWXAPI.lastReq.message.title);
	}

	@Test
	public void shareToQzoneHandsTheBundleToQQ() {
		PinDetailActivity activity = detail(3);
		// Qzone goes through ShareActivity with sns 101. Sending hands Tencent a bundle with the
		// typed text as title and the pin's url as imageUrl.
		activity.findViewById(R.id.share_qzone).performClick();
		Intent share = next(activity);
		assertEquals(101, share.getIntExtra("sns", 0));
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		((EditText) screen.findViewById(R.id.edit_content)).setText("分享一张图");
		screen.findViewById(R.id.show_right_menu_btn).performClick();
		assertEquals("分享一张图", Tencent.lastShare.getString("title"));
		assertEquals(StubServer.pin(3).optString("url"), Tencent.lastShare.getString("imageUrl"));
	}
}
