/*
 * Checks the pin feeds against the stub server's fixed data: the hot feed in EverythingActivity
 * and its category filter, the home feed of what a user follows, paging with onLoadMore,
 * refreshing, exiting with back, and the taps that open a profile or a pin. Each test builds an
 * activity, uses waitFor until the XListView holds the expected number of pin ids, then compares
 * those ids in order. A page holds ten pins: load more appends the next ten, and refresh or a pull
 * replaces the list with the first page again.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norsazo.favorite.detail.PinDetailActivity;
import com.norsazo.favorite.common.view.PictureWallLinearLayout;
import com.norsazo.favorite.home.HomeActivity;
import com.norsazo.favorite.nologin.EverythingActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.waterfall.library.view.XListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class FeedsTest extends ServerTest {

	/**
	 * The square_list view in these screens is an XListView; the cast would fail on a plain list.
	 */
	private static XListView list(android.app.Activity activity) {
		return (XListView) activity.findViewById(R.id.square_list);
	}

	@Test
	public void hotPinsShowMostLikedFirstAndLoadMoreAppendsTheNextPage() {
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		XListView list = list(activity);
		waitFor(() -> pinIds(list).size() == 10);
		// Pins 7 and 3 have four likes each, 12 has two, then the ones with one like, newest first.
		assertEquals(Arrays.asList(7, 3, 12, 30, 20, 5, 1, 36, 35, 34), pinIds(list));
		// onLoadMore is called directly instead of scrolling, so no touch or layout is needed to
		// reach the second page.
		activity.onLoadMore();
		waitFor(() -> pinIds(list).size() == 20);
		// The second page continues the one-like pins newest first, running from 33 down to 23
		// after 34 to 36 on page one.
		assertEquals(Arrays.asList(33, 32, 31, 29, 28, 27, 26, 25, 24, 23), pinIds(list).subList(10, 20));
		// The list keeps its own count, which changes only when the adapter notifies it; equal
		// counts show the new page was reported to the list.
		assertEquals("the list is told of the new page", list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void loadMoreLeavesTheListWhereItWas() {
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		XListView list = list(activity);
		waitFor(() -> pinIds(list).size() == 10);
		// setSelection takes effect after layout, hence the wait; position 4 must still be first
		// after the second page is added.
		list.setSelection(4);
		waitFor(() -> list.getFirstVisiblePosition() == 4);
		activity.onLoadMore();
		waitFor(() -> pinIds(list).size() == 20);
		waitFor(() -> true);
		assertEquals(4, list.getFirstVisiblePosition());
	}

	@Test
	public void aPullThatStartsOnAPictureRefreshes() {
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		XListView list = list(activity);
		waitFor(() -> pinIds(list).size() == 10);
		activity.onLoadMore();
		waitFor(() -> pinIds(list).size() == 20);
		// The first child's tag holds its PictureWallLinearLayout, whose image view is where the
		// pull must start.
		View picture = ((PictureWallLinearLayout) list.getChildAt(0).getTag()).getImageView();
		int[] at = new int[2];
		int[] origin = new int[2];
		picture.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// Window coordinates are converted into list coordinates, 10 pixels inside the picture's
		// corner, because dispatchTouchEvent takes coordinates relative to the list.
		float x = at[0] - origin[0] + 10;
		float y = at[1] - origin[1] + 10;
		// Each pair is an action and a downward offset: press, move 60 then 160, and release at
		// 200, a pull that starts on the picture.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 160 },
				{ MotionEvent.ACTION_UP, 200 } };
		for (int[] step : pull) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, y + step[1], 0));
		}
		// The refresh reloads only the first page, so the count falls from 20 back to 10; no
		// activity start shows the pull was not taken as a tap.
		waitFor(() -> pinIds(list).size() == 10);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aCategoryFromTheIntentNarrowsTheHotPinsAndNamesTheTitle() {
		// categoryId 6 narrows the feed, and the title extra replaces the screen title.
		Intent intent = new Intent().putExtra("categoryId", 6).putExtra("title", "旅行风景");
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class, intent).setup().get();
		XListView list = list(activity);
		waitFor(() -> !pinIds(list).isEmpty());
		// The category holds only seven pins, fewer than a page, in the same most-liked-first
		// order.
		assertEquals(Arrays.asList(30, 1, 35, 25, 15, 9, 4), pinIds(list));
		assertEquals("旅行风景", ((TextView) activity.findViewById(R.id.square_title)).getText().toString());
	}

	@Test
	public void homeHoldsWhatTheUserFollowsAndRefreshStartsOver() {
		login(10001);
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		XListView list = list(activity);
		waitFor(() -> pinIds(list).size() == 10);
		activity.onLoadMore();
		waitFor(() -> pinIds(list).size() > 10);
		List<Integer> all = pinIds(list);
		for (int pinId : all) {
			int owner = StubServer.pin(pinId).optInt("userId");
			int board = StubServer.pin(pinId).optInt("boardId");
			// Every pin must be owned by 10001 or 10002 or sit on board 5; the pin id is the
			// failure message.
			assertTrue(pinId + "", owner == 10001 || owner == 10002 || board == 5);
		}
		// The home feed is ordered by pin id, newest first, not by likes.
		assertEquals(Arrays.asList(36, 35, 25, 23, 22, 21, 15, 14, 12, 11), all.subList(0, 10));
		activity.onRefresh();
		waitFor(() -> pinIds(list).size() == 10);
		// onRefresh starts again at page one, so the same first ten come back in the same order.
		assertEquals(all.subList(0, 10), pinIds(list));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Both presses come immediately, well within two seconds: the first only shows the toast,
		// the second finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPinsUserRowOpensTheProfileAndItsPictureTheDetail() {
		EverythingActivity activity = Robolectric.buildActivity(EverythingActivity.class).setup().get();
		XListView list = list(activity);
		waitFor(() -> !pinIds(list).isEmpty());
		// The first cell is pin 7, the top hot pin, so its user row must open PersonalActivity
		// with pin 7's owner as uid.
		cell(list, 0).findViewById(R.id.user_rl).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(StubServer.pin(7).optInt("userId"), profile.getIntExtra("uid", 0));
		((PictureWallLinearLayout) cell(list, 0).getTag()).getImageView().performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PinDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("pinId", 0));
		// The detail screen receives the pin id and the pin's url as thumbImage, so it can show
		// the picture before its own load.
		assertEquals(StubServer.pin(7).optString("url"), detail.getStringExtra("thumbImage"));
	}
}
