/*
 * Tests SettingActivity against the stub server: the header, clearing the image cache, binding and
 * unbinding accounts, logging out, what a visitor gets, and a message to the helper. Logged-in
 * screens come from settings, which logs a seed user in and waits until the head picture is shown,
 * so later checks don't run while that load is pending. Visitor screens are built without a login.
 * Effects on the server side are read back from StubServer.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.feed.FeedReplyActivity;
import com.norsazo.favorite.nologin.EverythingActivity;
import com.norsazo.favorite.personal.SettingActivity;
import com.norsazo.favorite.utils.ShareUtils;
import com.waterfall.library.util.DiskLruCache;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SettingsTest extends ServerTest {

	private static String text(SettingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Settings of a logged-in user, once its header has loaded. */
	private static SettingActivity settings(int uid) {
		login(uid);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ImageView head = (ImageView) activity.findViewById(R.id.personal_userhead);
		// The head picture arrives through a post to the main looper, which waitFor idles; if it
		// never loads, this times out after ten seconds.
		waitFor(() -> head.getDrawable() != null);
		return activity;
	}

	@Test
	public void theHeaderComesFromTheServer() {
		SettingActivity activity = settings(10002);
		assertEquals("小雨", text(activity, R.id.nick_name));
	}

	@Test
	public void clearingTheCacheEmptiesItsFolderAndUpdatesTheLabel() throws Exception {
		// This is the same folder ImageFetcher caches into, since its CACHE_NAME is "digu".
		File cache = DiskLruCache.getDiskCacheDir(org.robolectric.RuntimeEnvironment.getApplication(), "digu");
		cache.mkdirs();
		Files.write(new File(cache, "a").toPath(), new byte[1024]);
		// Two files of 1024 bytes make 2048 bytes, which the label shows as 2.00K.
		Files.write(new File(cache, "b").toPath(), new byte[1024]);
		// A visitor's settings load no picture, so nothing else lands in the cache meanwhile.
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("清除图片缓存（2.00K）", text(activity, R.id.clear_image_cache));
		activity.findViewById(R.id.set_clear_cache).performClick();
		// The label is polled rather than read at once, until it shows 0B.
		waitFor(() -> text(activity, R.id.clear_image_cache).equals("清除图片缓存（0B）"));
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	public void logoutEndsTheSessionForgetsItsAccountsAndOpensHotPins() {
		SettingActivity activity = settings(10001);
		// Both sign-ins complete at once in the stubs, since sandboxAccounts reset their outcomes
		// after the previous test.
		activity.findViewById(R.id.set_bind_sina).performClick();
		activity.findViewById(R.id.set_bind_qzone).performClick();
		// Once an account is bound, its label offers to unbind it.
		waitFor(() -> text(activity, R.id.bind_sina_txt).equals("解除绑定") && text(activity, R.id.bind_qzone_txt).equals("解除绑定"));
		activity.findViewById(R.id.logout).performClick();
		// This is checked right after the click, without waiting: the logout takes effect during
		// the click itself.
		assertFalse(Constant.checkLogin(activity));
		assertTrue(activity.isFinishing());
		assertEquals(EverythingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ShareUtils.readSinaAccessToken(activity).isSessionValid());
		// A different seed user shows neither account bound, so the first user's bindings were not
		// kept.
		SettingActivity next = settings(10004);
		assertEquals("未绑定", text(next, R.id.bind_sina_txt));
		assertEquals("未绑定", text(next, R.id.bind_qzone_txt));
	}

	@Test
	public void bindThenUnbindSina() {
		SettingActivity activity = settings(10004);
		assertEquals("未绑定", text(activity, R.id.bind_sina_txt));
		activity.findViewById(R.id.set_bind_sina).performClick();
		waitFor(() -> text(activity, R.id.bind_sina_txt).equals("解除绑定"));
		// The server stored the Sina uid from SsoHandler's sandbox values as the user's first blog
		// account.
		assertEquals("1900000001", StubServer.user(10004).optJSONArray("blogs").optJSONObject(0).optString("blogAccount"));
		activity.findViewById(R.id.set_bind_sina).performClick();
		waitFor(() -> text(activity, R.id.bind_sina_txt).equals("未绑定"));
		// Unbinding removes the entry on the server as well as changing the label.
		assertEquals(0, StubServer.user(10004).optJSONArray("blogs").length());
	}

	@Test
	public void aVisitorsBindOpensRegister() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.set_bind_qzone).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aVisitorsHeadPictureOpensNothing() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.personal_userhead).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aMessageToTheHelperIsSentAndAnEmptyOneRefused() {
		SettingActivity activity = settings(10001);
		activity.findViewById(R.id.set_suggest).performClick();
		Intent reply = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedReplyActivity.class.getName(), reply.getComponent().getClassName());
		// The screen is built from the intent that was started, so it gets whatever the settings
		// put in that intent.
		FeedReplyActivity screen = Robolectric.buildActivity(FeedReplyActivity.class, reply).setup().get();
		assertEquals("发私信给 小助手", ((TextView) screen.findViewById(R.id.feed_reply_title)).getText().toString());
		screen.findViewById(R.id.feed_reply_send).performClick();
		// The empty send is refused with a toast. The message checked below is the first one the
		// server holds, so nothing was stored for the empty send.
		assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.feed_reply_content)).setText("建议增加夜间模式");
		screen.findViewById(R.id.feed_reply_send).performClick();
		// The test waits until the screen finishes before the server's messages are read.
		waitFor(screen::isFinishing);
		JSONObject message = StubServer.messages.get(0);
		// The message is addressed to user 10000 and sent from the logged-in user 10001.
		assertEquals(10000, message.optInt("uid"));
		assertEquals(10001, message.optInt("from"));
		assertEquals(100, message.optInt("ctype"));
		assertEquals("建议增加夜间模式", message.optString("content"));
	}
}
