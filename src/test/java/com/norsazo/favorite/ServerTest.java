/*
 * Base class for the app's Robolectric tests that run against the stub server. Before every test
 * it calls StubServer.start and makes a first bitmap decode on the main thread. After every test
 * it puts the static sign-in switches of the SsoHandler and Tencent stubs back to sandbox accounts
 * that complete. Subclasses log a seed user in with login and let posted results and other
 * background work land through waitFor. They read lists through items, cell and pinIds, which all
 * look past any header or footer wrapper.
 */
package com.norsazo.favorite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.view.PictureWallLinearLayout;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Fixture: the stub server runs once for all tests and is back at its seed before each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		// Native graphics set up their JNI class references at the first decode: done here, on the
		// main thread, and not by two of ImageFetcher's workers at once (that has aborted the JVM).
		BitmapFactory.decodeFile("stubs/data/images/p1.png");
	}

	/**
	 * Runs after every test, so a test that makes a sign-in cancel or fail, or changes its values,
	 * leaves the next test with sign-ins that complete.
	 */
	@After
	public void sandboxAccounts() {
		SsoHandler.outcome = SsoHandler.COMPLETE;
		SsoHandler.values = SsoHandler.sandbox("sandbox-sina-token", "1900000001", "86400");
		Tencent.outcome = Tencent.COMPLETE;
		Tencent.openId = "QQOPENID0001";
	}

	/** Logs a seed user in, as RegisterActivity does. */
	protected static void login(int uid) {
		// The token is built from the id, so login(10002) stores "token-10002" with that seed
		// user's userName and headPic as the stub server holds them.
		Constant.updateUserInfo("token-" + uid, uid, StubServer.user(uid).optString("userName"),
				StubServer.user(uid).optString("headPic"), true);
	}

	/** Runs the main looper while background work finishes, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds. Each round first idles the main looper, so results posted
		// to it (as ImageFetcher posts its bitmaps) run before the condition is read. It then
		// sleeps 20 ms to give worker threads time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Starts the activity of a TabActivity's tab from the tab's own intent, as the TabHost's
	 * LocalActivityManager does (Robolectric's TabHost only records the tabs): a child activity
	 * whose parent is the tab activity.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startTab(TabActivity parent, int index) {
		// The spec's tag is "tab" plus the index, so startTab(parent, 1) starts the activity of
		// the tab tagged "tab1"; that tab's content must be an intent.
		Intent intent = shadowOf(shadowOf(parent.getTabHost()).getSpecByTag("tab" + index)).getContentAsIntent();
		try {
			ActivityController<T> controller = Robolectric.buildActivity(
					(Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
			// The parent is set before setup, so the child already sees it during onCreate.
			shadowOf(controller.get()).setParent(parent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The opaque colours of a picture: a plain shape has one, a word on it adds more. */
	protected static Set<Integer> colours(Drawable picture) {
		Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
		Set<Integer> colours = new HashSet<Integer>();
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Only fully opaque pixels count, so partly transparent edge pixels of a shape add
				// no colours.
				if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
					colours.add(bitmap.getPixel(x, y));
				}
			}
		}
		return colours;
	}

	/** The list's own adapter, without the header and footer wrapper. */
	protected static ListAdapter items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// With a header or footer the ListView wraps the adapter, so positions here count only the
		// adapter's own items.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The cell the list's adapter makes for a position. */
	protected static View cell(ListView list, int position) {
		// No view is passed for reuse, so the cell comes fresh from the adapter's getView and is
		// not one of the rows on screen.
		return items(list).getView(position, null, list);
	}

	/** The pin ids the list shows, in order (the add-pin tile is skipped). */
	protected static List<Integer> pinIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < items(list).getCount(); i++) {
			// PinAdapter renumbers the picture's view id, so the cell's holder gives the picture.
			Object holder = cell(list, i).getTag();
			if (holder instanceof PictureWallLinearLayout) {
				ids.add(((PictureWallLinearLayout) holder).getImageView().getPinId());
			}
		}
		return ids;
	}
}
