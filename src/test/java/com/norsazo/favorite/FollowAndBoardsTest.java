/*
 * Tests following people and boards, and creating, editing and deleting boards, then reads the
 * result back from StubServer through followedUsers, followedBoards, boardsOf and board. A
 * profile's board tab is reached with startTab. AddBoardActivity is built from the captured
 * for-result intent, and its result is fed back with receiveResult so the board list reloads. Rows
 * are fetched again with cell after each change, to check that rebuilt views keep the new state
 * and not only the clicked view.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.personal.BoardDetailActivity;
import com.norsazo.favorite.personal.BoardListWaterfallActivity;
import com.norsazo.favorite.personal.FollowsActivity;
import com.norsazo.favorite.personal.PersonalActivity;
import com.norsazo.favorite.upload.AddBoardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class FollowAndBoardsTest extends ServerTest {

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void followThenUnfollowAUserFromAPeopleRow() {
		login(10004);
		FollowsActivity activity = Robolectric.buildActivity(FollowsActivity.class, new Intent()
				.putExtra("method", "follower").putExtra("uid", 10001).putExtra("name", "晴天")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.square_list);
		waitFor(() -> items(list).getCount() == 2);
		View row = cell(list, 0);
		View button = row.findViewById(R.id.people_btn);
		TextView label = (TextView) row.findViewById(R.id.people_btn_text);
		View icon = row.findViewById(R.id.people_follow_ico);
		// The server change is awaited before the label, since the label changes only after the
		// request completes.
		button.performClick();
		waitFor(() -> StubServer.followedUsers(10004).contains(10003));
		waitFor(() -> "取消关注".equals(text(label)));
		assertEquals(View.GONE, icon.getVisibility());
		// The row is fetched again, so a view rebuilt by the adapter must also show the followed
		// state.
		assertEquals("a redrawn row still shows it", "取消关注", text(cell(list, 0).findViewById(R.id.people_btn_text)));
		button.performClick();
		waitFor(() -> "关注".equals(text(label)));
		assertFalse(StubServer.followedUsers(10004).contains(10003));
		assertEquals(View.VISIBLE, icon.getVisibility());
	}

	@Test
	public void aFollowedBoardTileIsRedrawnFollowed() {
		login(10004);
		PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class,
				new Intent().putExtra("uid", 10002)).setup().get();
		// Tab 0 of the profile is the board list.
		BoardListWaterfallActivity boards = startTab(profile, 0);
		ListView list = (ListView) boards.findViewById(R.id.square_list);
		waitFor(() -> boardCount(list) == 2);
		View tile = cell(list, 0);
		// On another user's board the tile's button follows that board, here board 4.
		tile.findViewById(R.id.board_list_item_follow_btn).performClick();
		waitFor(() -> "取消关注".equals(text(tile.findViewById(R.id.people_btn_text))));
		assertTrue(StubServer.followedBoards(10004).contains(4));
		assertEquals("取消关注", text(cell(list, 0).findViewById(R.id.people_btn_text)));
	}

	@Test
	public void followThenUnfollowABoardFromItsDetail() {
		login(10004);
		BoardDetailActivity activity = Robolectric.buildActivity(BoardDetailActivity.class,
				new Intent().putExtra("boardId", 3)).setup().get();
		View follow = activity.findViewById(R.id.board_detail_do_follow);
		// The follow button appears only after the board has loaded; a click before then would
		// miss it.
		waitFor(() -> follow.getVisibility() == View.VISIBLE);
		follow.performClick();
		waitFor(() -> "取消关注".equals(text(follow)));
		assertTrue(StubServer.followedBoards(10004).contains(3));
		follow.performClick();
		waitFor(() -> "关注".equals(text(follow)));
		assertFalse(StubServer.followedBoards(10004).contains(3));
	}

	@Test
	public void aVisitorsFollowOpensRegisterAndSendsNothing() {
		BoardDetailActivity activity = Robolectric.buildActivity(BoardDetailActivity.class,
				new Intent().putExtra("boardId", 3)).setup().get();
		View follow = activity.findViewById(R.id.board_detail_do_follow);
		waitFor(() -> follow.getVisibility() == View.VISIBLE);
		follow.performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The wait's condition is already met; it sits before the label check, so a change to the
		// label would have had a chance to happen first.
		waitFor(() -> true);
		assertEquals("关注", text(follow));
	}

	/** Opens the board screen the click asked for, as the system would, and returns it. */
	private static AddBoardActivity openBoardScreen(ShadowActivity.IntentForResult request) {
		// The screen is built from the request's own intent, so any extras naming the board to
		// edit reach it as they would on a real launch.
		return Robolectric.buildActivity(AddBoardActivity.class, request.intent).setup().get();
	}

	private static void chooseTag(AddBoardActivity screen, String tag) {
		GridView grid = (GridView) screen.findViewById(R.id.add_board_tags);
		// Clicks every position whose item equals the tag; a tag that does not appear leads to no
		// click at all.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (tag.equals(grid.getAdapter().getItem(i))) {
				shadowOf(grid).performItemClick(i);
			}
		}
	}

	private static int boardCount(ListView list) {
		int n = 0;
		for (int i = 0; i < items(list).getCount(); i++) {
			// Only rows with a board_name view count, so the list's entry for creating a board is
			// left out of the number.
			n += cell(list, i).findViewById(R.id.board_name) != null ? 1 : 0;
		}
		return n;
	}

	@Test
	public void createEditAndDeleteABoardReloadingTheList() throws Exception {
		login(10001);
		PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class,
				new Intent().putExtra("uid", 10001)).setup().get();
		BoardListWaterfallActivity boards = startTab(profile, 0);
		ListView list = (ListView) boards.findViewById(R.id.square_list);
		waitFor(() -> boardCount(list) == 3);

		// The first cell is the create entry, sent with request code 1; editing uses request code
		// 2.
		cell(list, 0).performClick();
		ShadowActivity.IntentForResult create = shadowOf(boards).getNextStartedActivityForResult();
		assertEquals(1, create.requestCode);
		AddBoardActivity screen = openBoardScreen(create);
		((EditText) screen.findViewById(R.id.add_board_name)).setText("海边");
		chooseTag(screen, "摄影");
		screen.findViewById(R.id.add_board_save).performClick();
		waitFor(screen::isFinishing);
		assertEquals(AddBoardActivity.RESULT_CREATED, shadowOf(screen).getResultCode());
		// boardsOf lists the newest board first, and the chosen tag gives category 13.
		JSONObject created = StubServer.boardsOf(10001).get(0);
		assertEquals("海边", created.optString("boardName"));
		assertEquals(13, created.optInt("categoryId"));
		// The result is delivered by hand, and it makes the list reload from 3 boards to 4.
		shadowOf(boards).receiveResult(create.intent, AddBoardActivity.RESULT_CREATED, null);
		waitFor(() -> boardCount(list) == 4);

		// Cell 1 is the new board; on the user's own board the follow button opens the editor.
		cell(list, 1).findViewById(R.id.board_list_item_follow_btn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(boards).getNextStartedActivityForResult();
		assertEquals(2, edit.requestCode);
		screen = openBoardScreen(edit);
		assertEquals("海边", text(screen.findViewById(R.id.add_board_name)));
		((EditText) screen.findViewById(R.id.add_board_name)).setText("海边的风");
		chooseTag(screen, "旅行风景");
		screen.findViewById(R.id.add_board_save).performClick();
		waitFor(screen::isFinishing);
		assertEquals(AddBoardActivity.RESULT_EDITED, shadowOf(screen).getResultCode());
		assertEquals("海边的风", StubServer.board(created.optInt("boardId")).optString("boardName"));
		// This tag gives category 6, the same id FeedsTest uses for this title.
		assertEquals(6, StubServer.board(created.optInt("boardId")).optInt("categoryId"));

		// The edit intent is reused to open a fresh editor for deleting the board.
		screen = openBoardScreen(edit);
		screen.findViewById(R.id.add_board_delete).performClick();
		waitFor(screen::isFinishing);
		assertEquals(AddBoardActivity.RESULT_DELETED, shadowOf(screen).getResultCode());
		assertNull(StubServer.board(created.optInt("boardId")));
		shadowOf(boards).receiveResult(edit.intent, AddBoardActivity.RESULT_DELETED, null);
		waitFor(() -> boardCount(list) == 3);
	}

	@Test
	public void anEmptyBoardNameIsRefused() {
		login(10001);
		// Built with no extras, the screen creates a new board, so an empty name is checked on
		// save.
		AddBoardActivity screen = Robolectric.buildActivity(AddBoardActivity.class).setup().get();
		screen.findViewById(R.id.add_board_save).performClick();
		assertEquals("请输入图片墙名称", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertFalse(screen.isFinishing());
		// Still three boards: nothing was sent to the server.
		assertEquals(3, StubServer.boardsOf(10001).size());
	}
}
