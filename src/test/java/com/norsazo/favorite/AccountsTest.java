/*
 * Exercises sign-in and onboarding against StubServer under Robolectric, using waitFor, login,
 * items and cell from ServerTest. The sign-in tests cover a new and a returning account for Sina
 * and QQ, a failing server answer and a cancelled authorisation. The later tests cover choosing
 * categories and following a recommended board, and the authorisation dialog passing its callback
 * URL to the listener.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.norsazo.favorite.activity.ChooseLoveActivity;
import com.norsazo.favorite.activity.RecommendBoards4RegActivity;
import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.home.HomeActivity;
import com.norsazo.favorite.share.OAuthWebViewDialog;
import com.norsazo.favorite.share.OauthEvent;
import com.norsazo.favorite.share.OauthInterface;
import com.norsazo.favorite.share.OauthManager;
import com.norsazo.favorite.share.OnOauthListener;
import com.norsazo.favorite.share.Sina;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class AccountsTest extends ServerTest {

	/** Taps a sign-in button and returns the screen it leads to, or null. */
	private static String signIn(int button) {
		// setup() takes the activity through create, start and resume, so the buttons are wired
		// before the click.
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		activity.findViewById(button).performClick();
		// Either outcome ends the wait, a signed-in user or any toast, so success and failure
		// tests share this helper. A toast left over from an earlier sign-in would end it at once,
		// which is why tests call ShadowToast.reset() before signing in again.
		waitFor(() -> Constant.checkLogin(activity) || ShadowToast.shownToastCount() > 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// null when the click started no screen, as in the failure and cancel tests.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void sinaLoginRegistersANewAccountThenLogsItIn() {
		// A first Sina sign-in creates an account and continues to category choice.
		assertEquals(ChooseLoveActivity.class.getName(), signIn(R.id.sina_reg_btn));
		int uid = Constant.USERID;
		// The token follows the uid; for example, uid 10001 gives "token-10001".
		assertEquals("token-" + uid, Constant.ACCESS_TOKEN);
		assertEquals(uid, StubServer.uidOfToken(Constant.ACCESS_TOKEN));
		assertEquals("1900000001", OauthManager.getInstance().get(RuntimeEnvironment.getApplication(), "sina").getAccount());
		ShadowToast.reset();
		// Clears the signed-in user so that the next tap is a fresh sign-in with the same Sina
		// account.
		Constant.updateUserInfo("", 0, "", "", false);
		// The known account goes straight to HomeActivity and keeps the same uid.
		assertEquals(HomeActivity.class.getName(), signIn(R.id.sina_reg_btn));
		assertEquals(uid, Constant.USERID);
	}

	@Test
	public void qqLoginOfANewThenAKnownAccount() {
		assertEquals(ChooseLoveActivity.class.getName(), signIn(R.id.qzone_reg_btn));
		// QQ gives no nickname: the new account is named after itself.
		assertEquals("QQOPENID0001", Constant.USERNAME);
		ShadowToast.reset();
		Constant.updateUserInfo("", 0, "", "", false);
		// The next QQ sign-in uses this openid. The asserts show it belongs to existing user
		// 10003, so it leads to HomeActivity and is saved as the qzone account.
		Tencent.openId = "QQOPENID0003";
		assertEquals(HomeActivity.class.getName(), signIn(R.id.qzone_reg_btn));
		assertEquals(10003, Constant.USERID);
		assertEquals("QQOPENID0003", OauthManager.getInstance().get(RuntimeEnvironment.getApplication(), "qzone").getAccount());
	}

	@Test
	public void aFailAnswerShowsItsMessageAndSavesNothing() {
		// The uid is empty while the token and expiry are filled. The server answers with a
		// failure whose "msg" is shown through SimpleOauthProgress.fail, no screen starts, and no
		// user is signed in.
		SsoHandler.values = SsoHandler.sandbox("sandbox-sina-token", "", "86400");
		assertNull(signIn(R.id.sina_reg_btn));
		assertEquals("账号信息不完整", ShadowToast.getTextOfLatestToast());
		assertFalse(Constant.checkLogin(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aCancelledSignInSavesNothing() {
		// A cancel reaches SinaOauthListener.onCancel, which shows the link-failure string.
		// Nothing is bound or saved, so OauthManager returns an account of "".
		SsoHandler.outcome = SsoHandler.CANCEL;
		assertNull(signIn(R.id.sina_reg_btn));
		assertEquals("取消授权!", ShadowToast.getTextOfLatestToast());
		assertFalse(Constant.checkLogin(RuntimeEnvironment.getApplication()));
		assertEquals("", OauthManager.getInstance().get(RuntimeEnvironment.getApplication(), "sina").getAccount());
	}

	private static int indicatorColor(Activity activity, int id) {
		// Expects the indicator's background to be a ColorDrawable; any other drawable throws
		// ClassCastException.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/** Taps the category cell at a position of the grid. */
	private static void choose(ListView grid, int position) {
		cell(grid, position).findViewById(R.id.choose_love).performClick();
	}

	@Test
	public void chooseCategoriesThenFollowARecommendedBoard() {
		// Signs in as user 10004, whose follows are checked further down.
		login(10004);
		ChooseLoveActivity activity = Robolectric.buildActivity(ChooseLoveActivity.class).setup().get();
		ListView grid = (ListView) activity.findViewById(R.id.square_list);
		// The grid is expected to show 16 categories once loaded.
		waitFor(() -> items(grid).getCount() == 16);
		int black = activity.getResources().getColor(R.color.step_black);
		int white = activity.getResources().getColor(R.color.white);
		// With nothing chosen, next step shows a toast and starts no screen.
		activity.findViewById(R.id.next_step).performClick();
		assertEquals("请至少选择一个喜欢的分类", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Position 5 stands for category id 6. The first pick darkens only btn1.
		choose(grid, 5);
		waitFor(() -> true);
		assertEquals(Arrays.asList(black, white, white), Arrays.asList(indicatorColor(activity, R.id.btn1),
				indicatorColor(activity, R.id.btn2), indicatorColor(activity, R.id.btn3)));
		// Position 3 stands for id 4, and the second pick darkens btn2.
		choose(grid, 3);
		waitFor(() -> true);
		assertEquals(black, indicatorColor(activity, R.id.btn2));
		assertEquals(white, indicatorColor(activity, R.id.btn3));
		activity.findViewById(R.id.next_step).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecommendBoards4RegActivity.class.getName(), next.getComponent().getClassName());
		// The chosen ids are passed in the order tapped, "6,4".
		assertEquals("6,4", next.getStringExtra(ChooseLoveActivity.SELECTED_TAG_ID_LIST));

		RecommendBoards4RegActivity recommend = Robolectric.buildActivity(RecommendBoards4RegActivity.class, next).setup().get();
		ListView boards = (ListView) recommend.findViewById(R.id.square_list);
		waitFor(() -> items(boards).getCount() > 0);
		List<Integer> categories = new ArrayList<Integer>();
		for (int i = 0; i < items(boards).getCount(); i++) {
			String name = ((android.widget.TextView) cell(boards, i).findViewById(R.id.board_name)).getText().toString();
			// Maps each shown board name back to its category by searching StubServer boards 1 to
			// 19.
			for (int boardId = 1; boardId < 20; boardId++) {
				if (StubServer.board(boardId).optString("boardName").equals(name)) {
					categories.add(StubServer.board(boardId).optInt("categoryId"));
				}
			}
		}
		// Both chosen categories appear among the recommendations, and the next line checks that
		// no other category does.
		assertTrue(categories.containsAll(Arrays.asList(6, 4)));
		assertFalse(categories.stream().anyMatch(c -> c != 6 && c != 4));
		cell(boards, 0).findViewById(R.id.board_list_item_follow_btn).performClick();
		// The follow tap must reach the server as exactly one followed board.
		waitFor(() -> StubServer.followedBoards(10004).size() == 1);
		recommend.findViewById(R.id.complete).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(recommend).getNextStartedActivity().getComponent().getClassName());

		// Back on the first screen, a third pick starts the next screen by itself, without next
		// step being tapped, and passes "6,4,8".
		choose(grid, 7);
		waitFor(() -> true);
		assertEquals(black, indicatorColor(activity, R.id.btn3));
		Intent third = shadowOf(activity).getNextStartedActivity();
		assertEquals("6,4,8", third.getStringExtra(ChooseLoveActivity.SELECTED_TAG_ID_LIST));
	}

	@Test
	public void theWebViewDialogHandsTheCallbackUrlToItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OauthInterface oauth = new Sina();
		// The dialog opens uri first. The asserts below expect a load of a URL under callback to
		// reach onPageLoad and close the dialog.
		oauth.setUri("https://api.weibo.com/oauth2/authorize?client_id=1");
		oauth.setCallback("https://api.weibo.com/oauth2/default.html");
		final List<String> reached = new ArrayList<String>();
		OAuthWebViewDialog dialog = new OAuthWebViewDialog(activity, oauth, new OnOauthListener() {
			@Override
			public boolean onPageLoad(OauthInterface o, String url) {
				// add always returns true here, so onPageLoad answers true for the callback.
				return reached.add(url);
			}

			@Override
			public void onReceivedError(int errorCode, String description, String failingUrl) {
			}

			@Override
			public int onPageBegin(OauthInterface o, String url) {
				return 0;
			}

			@Override
			public void onPageFinished(OauthInterface o, String url) {
			}

			@Override
			public void onOauth(OauthInterface o, OauthEvent event) {
			}
		});
		dialog.show();
		// The WebView has no id to look up, so it is found by walking the dialog's view tree.
		WebView webView = findWebView(dialog.getWindow().getDecorView());
		assertEquals("https://api.weibo.com/oauth2/authorize?client_id=1", shadowOf(webView).getLastLoadedUrl());
		String callback = "https://api.weibo.com/oauth2/default.html?code=abc";
		// Simulates the page navigating to the callback URL carrying a code.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
		assertEquals(Arrays.asList(callback), reached);
		assertFalse(dialog.isShowing());
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// Searches depth first and returns the first match. Views that are not groups skip the
		// loop, and null means the tree holds no WebView.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
