/*
 * Clicks the left and right menu entries of the hot-pins screen (EverythingActivity) and the home
 * screen. Robolectric's activity shadow then shows which screen each click asks to start, and with
 * which extras. Tests that need a user call the inherited login first. Tests that read server data
 * wait with waitFor until a list or adapter has filled, because that data arrives asynchronously.
 * The opened helper clicks one view and takes the next started intent, so each call uses up
 * exactly one intent.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.common.http.HttpUtility;
import com.norsazo.favorite.common.http.PostParameter;
import com.norsazo.favorite.home.HomeActivity;
import com.norsazo.favorite.nologin.EverythingActivity;
import com.norsazo.favorite.personal.InviteFriendsActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.personal.SettingActivity;
import com.norsazo.favorite.search.SearchActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MenusTest extends ServerTest {

	/**
	 * Returns the class name of the intent the click started, or null when it started none.
	 * getNextStartedActivity removes the intent it returns, so a second call for the same click
	 * gives null.
	 */
	private static String opened(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void leftMenuEntriesOpenTheirScreens() {
		// With 10001 logged in, the menu shows that user's nickname. The header opens their own
		// profile with uid 10001 instead of the register screen a visitor gets.
		login(10001);
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		assertEquals("晴天", ((TextView) activity.findViewById(R.id.left_nickname)).getText().toString());
		assertEquals(HomeActivity.class.getName(), opened(activity, R.id.left_home));
		// The hot entry starts EverythingActivity again even though that is the current screen.
		assertEquals(EverythingActivity.class.getName(), opened(activity, R.id.left_hot));
		assertEquals(InviteFriendsActivity.class.getName(), opened(activity, R.id.left_invite));
		assertEquals(SettingActivity.class.getName(), opened(activity, R.id.left_setting));
		// The header is checked by hand rather than with opened because its uid extra is needed
		// too.
		activity.findViewById(R.id.left_head).performClick();
		Intent own = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), own.getComponent().getClassName());
		assertEquals(10001, own.getIntExtra("uid", 0));
	}

	@Test
	public void aVisitorsHeaderAndHomeOpenRegister() {
		// No login here, so the header and the home entry both open RegisterActivity.
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		assertEquals(RegisterActivity.class.getName(), opened(activity, R.id.left_head));
		assertEquals(RegisterActivity.class.getName(), opened(activity, R.id.left_home));
	}

	@Test
	public void searchOpensWithTheKeywordAndNotWithoutOne() {
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		// With the search field empty, the click starts nothing and only shows the toast. After a
		// keyword is typed, the same button opens SearchActivity with it as the keyword extra.
		assertNull(opened(activity, R.id.left_search_btn));
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.left_search_text)).setText("海边");
		activity.findViewById(R.id.left_search_btn).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("海边", search.getStringExtra("keyword"));
	}

	@Test
	public void theMenuKeyTogglesTheLeftMenu() {
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		// The menu container is found as the parent of the header view.
		View leftMenu = (View) activity.findViewById(R.id.left_head).getParent();
		assertEquals(View.GONE, leftMenu.getVisibility());
		// onKeyDown is called directly. The menu key shows the hidden menu, and the show-left-menu
		// button hides it again.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, leftMenu.getVisibility());
		activity.findViewById(R.id.show_left_menu_btn).performClick();
		assertEquals(View.GONE, leftMenu.getVisibility());
	}

	@Test
	public void homeShowsTheMessageBadgeOnlyWithAMessage() throws Exception {
		login(10001);
		HomeActivity quiet = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View badge = quiet.findViewById(R.id.msg_notice);
		// Waits for the first page so the badge is read only after the home screen has loaded. A
		// GONE read before that would prove nothing.
		waitFor(() -> items((ListView) quiet.findViewById(R.id.square_list)).getCount() > 0);
		assertEquals(View.GONE, badge.getVisibility());
		// Sends a message to user 10001 straight to the server, using another user's token. A home
		// screen built after this finds the message and shows the badge.
		HttpUtility.openUrl(null, "http://api.pinwall.example:8089/pin/sendMsg", "POST", new PostParameter[] {
				new PostParameter("uid", "10001"), new PostParameter("ctype", "1"),
				new PostParameter("content", "你好"), new PostParameter("access_token", "token-10002") });
		HomeActivity notified = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> notified.findViewById(R.id.msg_notice).getVisibility() == View.VISIBLE);
	}

	@Test
	public void rightMenuCategoryReloadsHotPinsWithItsTitle() {
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.square_list);
		ListView categories = (ListView) activity.findViewById(R.id.right_menu_list);
		// Waits for both the category adapter and the first page of ten pins. Loading more then
		// grows the list to twenty before a category is picked.
		waitFor(() -> categories.getAdapter() != null && pinIds(list).size() == 10);
		assertEquals(16, categories.getAdapter().getCount());
		assertEquals("旅行风景", categories.getAdapter().getItem(5));
		activity.onLoadMore();
		waitFor(() -> pinIds(list).size() == 20);
		activity.findViewById(R.id.show_right_menu_btn).performClick();
		// Item 5 is the category whose title was checked above. Picking it replaces the twenty
		// pins with that category's seven, in server order, and puts the category name in the
		// title.
		shadowOf(categories).performItemClick(5);
		waitFor(() -> pinIds(list).size() == 7);
		assertEquals(Arrays.asList(30, 1, 35, 25, 15, 9, 4), pinIds(list));
		assertEquals("旅行风景", ((TextView) activity.findViewById(R.id.square_title)).getText().toString());
	}

	@Test
	public void anotherCategoryAfterTheEndOfOnePagesAgainWithItsOwnFooter() {
		// Starts in category 6 with its title extra. After its seven pins, a load-more adds one
		// footer view.
		Intent travel = new Intent().putExtra("categoryId", 6).putExtra("title", "旅行风景");
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class, travel).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.square_list);
		ListView categories = (ListView) activity.findViewById(R.id.right_menu_list);
		waitFor(() -> categories.getAdapter() != null && pinIds(list).size() == 7);
		activity.onLoadMore();
		waitFor(() -> list.getFooterViewsCount() == 1);
		activity.findViewById(R.id.show_right_menu_btn).performClick();
		// 宠物动物: six pins.
		shadowOf(categories).performItemClick(3);
		waitFor(() -> pinIds(list).size() == 6);
		// Switching category must drop the old category's footer, so the new list starts with
		// none. Selecting the sixth pin, the last one, pages again and brings back a footer of its
		// own.
		assertEquals(0, list.getFooterViewsCount());
		list.setSelection(5);
		waitFor(() -> list.getFooterViewsCount() == 1);
	}

	@Test
	public void rightMenuCategoryElsewhereOpensHotPins() {
		// On the home screen a category does not reload in place but opens EverythingActivity.
		login(10001);
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView categories = (ListView) activity.findViewById(R.id.right_menu_list);
		waitFor(() -> categories.getAdapter() != null);
		// Item 12 must give category id 13, which is also the categoryId of the server's board 6,
		// with the category name as the title.
		shadowOf(categories).performItemClick(12);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent hot = shadowOf(activity).getNextStartedActivity();
		assertEquals(EverythingActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals(13, hot.getIntExtra("categoryId", 0));
		assertEquals(StubServer.board(6).optInt("categoryId"), hot.getIntExtra("categoryId", 0));
		assertEquals("摄影", hot.getStringExtra("title"));
	}
}
