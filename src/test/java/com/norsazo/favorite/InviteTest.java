/*
 * Tests inviting friends: InviteFriendsActivity lists recommended people and opens a Sina invite,
 * its Weixin buttons send through IWXAPI, and InviteShowActivity pages Sina friends into grids,
 * turns taps into @mentions in the message and posts it as a status to StubServer. loginWithSina
 * stores the token and the OauthManager account, so the Sina paths see a bound user. Other tests
 * drop it to check authorising first, the visitor's toast, and closing without a binding.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norsazo.favorite.personal.InviteFriendsActivity;
import com.norsazo.favorite.personal.InviteShowActivity;
import com.norsazo.favorite.share.OauthManager;
import com.norsazo.favorite.share.Sina;
import com.norsazo.favorite.utils.ShareUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class InviteTest extends ServerTest {

	/** Logs in a user whose Sina token is saved, as a bind leaves it. */
	private static void loginWithSina(int uid) {
		login(uid);
		// The token is derived from the uid, for example sina-token-10001, so a test can compare
		// it with the token sent with the status; 3600 is its lifetime argument.
		ShareUtils.saveSinaExpiresIn(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("sina-token-" + uid, "3600"));
		Sina sina = new Sina();
		sina.setAccount("2100000001");
		sina.setBlog_access_token("sina-token-" + uid);
		// The Sina record with account and token is saved through OauthManager, apart from the
		// token that ShareUtils keeps.
		OauthManager.getInstance().save(sina, RuntimeEnvironment.getApplication());
	}

	private static String openedBySina(InviteFriendsActivity activity) {
		activity.findViewById(R.id.invite_by_sina).performClick();
		// peek leaves the started intent in place, so the wait does not consume what the next line
		// reads.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void inviteFriendsListsRecommendedPeopleAndOpensTheSinaInvite() {
		loginWithSina(10001);
		InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		ListView people = (ListView) activity.findViewById(R.id.square_list);
		// Every user but 10001 and 10002, whom 10001 follows.
		waitFor(() -> items(people).getCount() == 3);
		assertEquals(InviteShowActivity.class.getName(), openedBySina(activity));
	}

	@Test
	public void withoutASinaTokenTheInviteAuthorisesFirst() {
		// User 10004 has no saved token, so the invite authorises first, and afterwards the stored
		// token must be valid.
		login(10004);
		InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		assertEquals(InviteShowActivity.class.getName(), openedBySina(activity));
		assertTrue(ShareUtils.readSinaAccessToken(activity).isSessionValid());
		// The newly bound account has no Sina friends: the invite opens with none and stays.
		Activity show = Robolectric.buildActivity(InviteShowActivity.class).setup().get();
		ViewPager pager = (ViewPager) show.findViewById(R.id.user_pager);
		waitFor(() -> pager.getAdapter() != null);
		// Zero pages, and the screen stays open instead of closing.
		assertEquals(0, pager.getAdapter().getCount());
		assertFalse(show.isFinishing());
	}

	@Test
	public void aVisitorsSinaInviteClosesTheDialogAndSaysWhy() {
		InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		activity.findViewById(R.id.invite_by_sina).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The visitor's tap closes the dialog it opened and starts nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void weixinAndTimelineShareTheInvitePicture() {
		InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		activity.findViewById(R.id.invite_by_weixin).performClick();
		// lastReq holds the last request sent; the Weixin button uses the session scene, and the
		// timeline button uses the timeline scene.
		SendMessageToWX.Req chat = IWXAPI.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertTrue(chat.message.description.startsWith("我正在玩@嘀咕"));
		activity.findViewById(R.id.invite_by_timeline).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.lastReq.scene);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void sinaFriendsArePagedMentionedAndInvited() {
		loginWithSina(10001);
		Activity activity = Robolectric.buildActivity(InviteShowActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.user_pager);
		waitFor(() -> pager.getAdapter() != null);
		// The adapter's page views are read from its private mListViews field, since each page
		// holds its own grid.
		List<View> pages = (List<View>) ReflectionHelpers.getField(pager.getAdapter(), "mListViews");
		int[] sizes = new int[pages.size()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = ((GridView) pages.get(i).findViewById(R.id.user_gridview)).getAdapter().getCount();
		}
		// Nineteen friends at eight per page gives 8, 8 and 3, and point_list holds one dot for
		// each of the three pages.
		assertEquals("[8, 8, 3]", java.util.Arrays.toString(sizes));
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.point_list)).getChildCount());
		// The registered friends, 小雨 and 阿木, are listed below.
		ListView registered = (ListView) activity.findViewById(R.id.square_list);
		waitFor(() -> items(registered).getCount() == 2);

		EditText content = (EditText) activity.findViewById(R.id.invite_content);
		String before = content.getText().toString();
		GridView first = (GridView) pages.get(0).findViewById(R.id.user_gridview);
		// The views for positions 0 and 7 are built directly and passed to the click listener, as
		// a tap would pass them.
		View friend1 = first.getAdapter().getView(0, null, first);
		View friend10 = first.getAdapter().getView(7, null, first);
		first.getOnItemClickListener().onItemClick(first, friend10, 7, 0);
		first.getOnItemClickListener().onItemClick(first, friend1, 0, 0);
		// Mentions are appended in tap order after the existing text, with a space before each.
		assertEquals(before + " @微博好友10 @微博好友1", content.getText().toString());
		first.getOnItemClickListener().onItemClick(first, friend1, 0, 0);
		// Tapping a friend who is already mentioned removes that mention.
		assertEquals(before + " @微博好友10", content.getText().toString());
		first.getOnItemClickListener().onItemClick(first, friend1, 0, 0);

		activity.findViewById(R.id.send_invite_content).performClick();
		waitFor(() -> StubServer.statuses.size() == 1);
		// The status must carry whatever text the field holds after the last tap, along with the
		// token from loginWithSina.
		assertEquals(content.getText().toString(), StubServer.statuses.get(0).optString("text"));
		assertEquals("sina-token-10001", StubServer.statuses.get(0).optString("token"));
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anEmptyLastEntryStillLetsTheLastPageOut() throws Exception {
		loginWithSina(10001);
		InviteShowActivity activity = Robolectric.buildActivity(InviteShowActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.user_pager);
		waitFor(() -> pager.getAdapter() != null);
		JSONArray friends = new JSONArray();
		for (int i = 1; i <= 9; i++) {
			friends.put(new JSONObject().put("nickName", "好友" + i).put("headPic", ""));
		}
		// A JSON null as the last entry.
		friends.put(JSONObject.NULL);
		// onFinish is fed a response string directly, and the main looper is then idled so the UI
		// work it posts runs before the check.
		activity.onFinish(new JSONObject().put("result", "success").put("snsUser", friends).put("diguUser", new JSONArray()).toString());
		shadowOf(Looper.getMainLooper()).idle();
		// Nine friends: a full page of eight, then the ninth.
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void withoutASinaBindingTheInviteShowsTheMessageAndCloses() {
		// User 10004 has no Sina binding, so the screen shows a toast and finishes by itself.
		login(10004);
		Activity activity = Robolectric.buildActivity(InviteShowActivity.class).setup().get();
		waitFor(activity::isFinishing);
		assertEquals("请先绑定新浪微博", ShadowToast.getTextOfLatestToast());
	}
}
