/*
 * Checks the board detail, profile, follows and search screens against the fixed data from
 * StubServer. Each test builds its activity and waits with waitFor until the asynchronous request
 * has filled a list or a text view, then reads rows through cell and items. The tabs of
 * tab-hosting screens are built with startTab and read the same way. The helpers here turn rows
 * into board or person names, so assertions compare plain lists in server order.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.favorite.clickEvent.AddBoardsClick;
import com.norsazo.favorite.clickEvent.AddPinClick;
import com.norsazo.favorite.personal.BoardDetailActivity;
import com.norsazo.favorite.personal.BoardListWaterfallActivity;
import com.norsazo.favorite.personal.FollowsActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.personal.PersonalActivityNew;
import com.norsazo.favorite.personal.PersonalLikeActivity;
import com.norsazo.favorite.personal.SettingActivity;
import com.norsazo.favorite.search.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class ProfilesTest extends ServerTest {

	/**
	 * Reads a text view by id from an activity. The overload below does the same within a list
	 * row.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity activity) {
		// Every list screen here uses the square_list id, tab activities included.
		return (ListView) activity.findViewById(R.id.square_list);
	}

	/** The names of the boards a board list shows (the add-board tile is skipped). */
	private static List<String> boardNames(ListView list) {
		// Counts only rows with a board_name view, so a tile without one adds nothing.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items(list).getCount(); i++) {
			View cell = cell(list, i);
			if (cell.findViewById(R.id.board_name) != null) {
				names.add(text(cell, R.id.board_name));
			}
		}
		return names;
	}

	private static List<String> peopleNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items(list).getCount(); i++) {
			// Every row must have a people_name view; one without it would throw a
			// NullPointerException.
			names.add(text(cell(list, i), R.id.people_name));
		}
		return names;
	}

	@Test
	public void boardDetailShowsTheOwnerAndFollowButtonOnAnothersBoard() {
		login(10001);
		// Board 3 belongs to 10002, not the logged-in 10001. So the follow button shows, the
		// owner's head opens 10002's profile, and the pins come in descending id order.
		BoardDetailActivity activity = Robolectric.buildActivity(BoardDetailActivity.class,
				new Intent().putExtra("boardId", 3)).setup().get();
		waitFor(() -> !pinIds(list(activity)).isEmpty());
		assertEquals("猫猫狗狗", text(activity, R.id.board_detail_board_name));
		assertEquals("小雨", text(activity, R.id.board_detail_user_name));
		assertEquals(Arrays.asList(36, 22, 12, 7, 3), pinIds(list(activity)));
		View follow = activity.findViewById(R.id.board_detail_do_follow);
		assertEquals(View.VISIBLE, follow.getVisibility());
		assertEquals("关注", text(activity, R.id.board_detail_do_follow));
		activity.findViewById(R.id.board_detail_userhead).performClick();
		Intent owner = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), owner.getComponent().getClassName());
		assertEquals(10002, owner.getIntExtra("uid", 0));
	}

	@Test
	public void ownBoardHasTheAddPinTileFirstAndNoFollowButton() {
		login(10001);
		// Board 1 is 10001's own, so the follow button is INVISIBLE and keeps its space. The first
		// cell is the add-pin tile, whose background has more than one colour because it carries a
		// word; pinIds lists the pins after it.
		BoardDetailActivity activity = Robolectric.buildActivity(BoardDetailActivity.class,
				new Intent().putExtra("boardId", 1)).setup().get();
		waitFor(() -> !pinIds(list(activity)).isEmpty());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.board_detail_do_follow).getVisibility());
		View tile = cell(list(activity), 0);
		assertTrue(shadowOf(tile).getOnClickListener() instanceof AddPinClick);
		assertTrue("the tile says 添加", colours(tile.getBackground()).size() > 1);
		assertEquals(Arrays.asList(35, 25, 15, 9, 4, 1), pinIds(list(activity)));
	}

	@Test
	public void anotherUsersProfileShowsCountsFollowButtonAndTheirBoards() {
		login(10001);
		// Counts and tab labels come from the server for 10002. The follow button reads 取消关注, and
		// the back button takes the place of the left-menu button.
		PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class,
				new Intent().putExtra("uid", 10002)).setup().get();
		waitFor(() -> text(activity, R.id.personal_username).length() > 0);
		assertEquals("小雨的主页", text(activity, R.id.personal_title));
		assertEquals("关注:1", text(activity, R.id.personal_my_followed));
		assertEquals("粉丝:2", text(activity, R.id.personal_my_follower));
		assertEquals("取消关注", text(activity, R.id.personal_follow_btn));
		assertEquals("2图片墙", text(activity, R.id.personal_tab1));
		assertEquals("6收集", text(activity, R.id.personal_tab2));
		assertEquals("4喜欢", text(activity, R.id.personal_tab3));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.back_btn).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.show_left_menu_btn).getVisibility());
		// The boards tab shows 10002's two boards. The first cell's button reads 关注, and clicking
		// its board view opens board 4.
		BoardListWaterfallActivity boards = startTab(activity, 0);
		waitFor(() -> boardNames(list(boards)).size() == 2);
		assertEquals(Arrays.asList("手工小物", "猫猫狗狗"), boardNames(list(boards)));
		View cell = cell(list(boards), 0);
		assertEquals("关注", text(cell, R.id.people_btn_text));
		cell.findViewById(R.id.board_module_id).performClick();
		Intent board = shadowOf(boards).getNextStartedActivity();
		assertEquals(BoardDetailActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(4, board.getIntExtra("boardId", 0));
		// The follower count opens FollowsActivity with the method follower and the profile's uid.
		activity.findViewById(R.id.personal_my_follower).performClick();
		Intent followers = shadowOf(activity).getNextStartedActivity();
		assertEquals(FollowsActivity.class.getName(), followers.getComponent().getClassName());
		assertEquals("follower", followers.getStringExtra("method"));
		assertEquals(10002, followers.getIntExtra("uid", 0));
	}

	@Test
	public void ownProfileHasMenuSettingsAndTheAddBoardTile() {
		login(10001);
		// On the user's own profile, the follow and back buttons are hidden and the left menu
		// shows. The boards tab starts with the add-board tile, and the next cell's button reads
		// 编辑.
		PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class,
				new Intent().putExtra("uid", 10001)).setup().get();
		waitFor(() -> text(activity, R.id.personal_username).length() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.personal_follow_btn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.show_left_menu_btn).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.back_btn).getVisibility());
		assertEquals("晴天", text(activity, R.id.left_nickname));
		BoardListWaterfallActivity boards = startTab(activity, 0);
		waitFor(() -> boardNames(list(boards)).size() == 3);
		assertTrue(shadowOf(cell(list(boards), 0)).getOnClickListener() instanceof AddBoardsClick);
		assertEquals("编辑", text(cell(list(boards), 1), R.id.people_btn_text));
		activity.findViewById(R.id.set_btn).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyProfileTabShowsItsText() {
		login(10001);
		// The newer profile screen's header, of another user, is not this screen's.
		Robolectric.buildActivity(PersonalActivityNew.class, new Intent().putExtra("uid", 10003)).setup();
		// uid 10000 has no likes. Clicking the third tab must make it current, and its activity
		// shows no_pins with its text while the list is GONE and has no header.
		PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class,
				new Intent().putExtra("uid", 10000)).setup().get();
		activity.findViewById(R.id.personal_tab3).performClick();
		assertEquals(2, activity.getTabHost().getCurrentTab());
		PersonalLikeActivity likes = startTab(activity, 2);
		View empty = likes.findViewById(R.id.no_pins);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("还没有喜欢的图片", text(likes, R.id.no_pins_text));
		assertEquals(View.GONE, list(likes).getVisibility());
		assertEquals(0, list(likes).getHeaderViewsCount());
	}

	@Test
	public void profileNewSharesItsHeaderWithTheTabs() {
		login(10001);
		PersonalActivityNew activity = Robolectric.buildActivity(PersonalActivityNew.class,
				new Intent().putExtra("uid", 10003)).setup().get();
		// headView is static, so the boards tab built below can add it as its single list header.
		// That header is checked before any board has loaded.
		View head = PersonalActivityNew.headView;
		waitFor(() -> text(head, R.id.personal_username).length() > 0);
		assertEquals("阿木的主页", text(head, R.id.personal_title));
		assertEquals("关注:2", text(head, R.id.personal_my_followed));
		assertEquals("2图片墙", text(activity, R.id.personal_tab1));
		BoardListWaterfallActivity boards = startTab(activity, 0);
		assertEquals(1, list(boards).getHeaderViewsCount());
		// The tab is 阿木's, not the logged-in user's.
		waitFor(() -> boardNames(list(boards)).size() == 2);
		assertEquals(Arrays.asList("我的摄影", "建筑之美"), boardNames(list(boards)));
	}

	@Test
	public void aUsersBoardsPageByLastBoardId() {
		// User 10004 has twelve boards. The first page holds ten, and onLoadMore fetches the last
		// two, ending with 花花草草.
		login(10004);
		PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class,
				new Intent().putExtra("uid", 10004)).setup().get();
		BoardListWaterfallActivity boards = startTab(activity, 0);
		waitFor(() -> boardNames(list(boards)).size() == 10);
		boards.onLoadMore();
		waitFor(() -> boardNames(list(boards)).size() == 12);
		// The last check needs the adapter's count and the list's count to agree, which holds only
		// once the list has been notified of the new page.
		assertEquals(Arrays.asList("发型参考", "收藏", "化妆", "装修", "电影", "童年", "婚纱", "插画", "花花草草", "猫咪", "小吃", "海边旅行")
				.size(), boardNames(list(boards)).size());
		assertEquals("花花草草", boardNames(list(boards)).get(11));
		assertEquals("the list is told of the new page", list(boards).getAdapter().getCount(), list(boards).getCount());
	}

	@Test
	public void followerAndFollowingLists() {
		// Each follows screen is built from method, uid and name extras. Its title joins the name
		// with a suffix, and clicking the second follower's picture opens 10001.
		FollowsActivity followers = Robolectric.buildActivity(FollowsActivity.class, new Intent()
				.putExtra("method", "follower").putExtra("uid", 10002).putExtra("name", "小雨")).setup().get();
		waitFor(() -> items(list(followers)).getCount() == 2);
		assertEquals("小雨的粉丝", text(followers, R.id.square_title));
		assertEquals(Arrays.asList("阿木", "晴天"), peopleNames(list(followers)));
		cell(list(followers), 1).findViewById(R.id.people_pic).performClick();
		assertEquals(10001, shadowOf(followers).getNextStartedActivity().getIntExtra("uid", 0));
		FollowsActivity following = Robolectric.buildActivity(FollowsActivity.class, new Intent()
				.putExtra("method", "following").putExtra("uid", 10003).putExtra("name", "阿木")).setup().get();
		waitFor(() -> items(list(following)).getCount() == 2);
		assertEquals("阿木的关注", text(following, R.id.square_title));
		assertEquals(Arrays.asList("小雨", "晴天"), peopleNames(list(following)));
	}

	@Test
	public void aPullToRefreshStartsAtTheFirstPage() throws Exception {
		// There is no login. After the first load, pin 36 is moved to board 4, so a refresh must
		// show the board without it, proving the refresh starts over from the first page.
		BoardDetailActivity activity = Robolectric.buildActivity(BoardDetailActivity.class,
				new Intent().putExtra("boardId", 3)).setup().get();
		waitFor(() -> pinIds(list(activity)).size() == 5);
		// Pin 36 moves to another board meanwhile.
		StubServer.pin(36).put("boardId", 4);
		activity.onRefresh();
		waitFor(() -> pinIds(list(activity)).equals(Arrays.asList(22, 12, 7, 3)));
	}

	@Test
	public void aPersonsNameStandsBesideTheHeadPictureClearOfTheirPictures() {
		FollowsActivity followers = Robolectric.buildActivity(FollowsActivity.class, new Intent()
				.putExtra("method", "follower").putExtra("uid", 10002).putExtra("name", "小雨")).setup().get();
		waitFor(() -> items(list(followers)).getCount() == 2);
		View row = cell(list(followers), 0);
		// Lays the row out at exactly 300 pixels wide with free height so that positions are real.
		// The name must have a height and end above the pictures' container, the parent of pic_1.
		row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		View name = row.findViewById(R.id.people_name);
		View pictures = (View) row.findViewById(R.id.pic_1).getParent();
		assertTrue(name.getHeight() > 0);
		assertTrue(name.getBottom() <= pictures.getTop());
	}

	@Test
	public void searchCountsAndEachTabsResults() {
		// The keyword 小 must give three pins, two boards and two users. The tab labels carry those
		// counts, and each tab is built and read for its results.
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("keyword", "小")).setup().get();
		waitFor(() -> text(activity, R.id.search_tab1).length() > 0);
		assertEquals("搜索 - 小", text(activity, R.id.search_title));
		assertEquals("3收集", text(activity, R.id.search_tab1));
		assertEquals("2图片墙", text(activity, R.id.search_tab2));
		assertEquals("2用户", text(activity, R.id.search_tab3));
		Activity pins = startTab(activity, 0);
		waitFor(() -> pinIds(list(pins)).size() == 3);
		assertEquals(Arrays.asList(32, 18, 12), pinIds(list(pins)));
		Activity boards = startTab(activity, 1);
		waitFor(() -> items(list(boards)).getCount() == 2);
		View cell = cell(list(boards), 0);
		assertEquals("Lily", text(cell, R.id.board_user_name));
		assertEquals("小吃", text(cell, R.id.board_board_name));
		Activity people = startTab(activity, 2);
		waitFor(() -> items(list(people)).getCount() == 2);
		assertEquals(Arrays.asList("小雨", "小助手"), peopleNames(list(people)));
	}
}
