/*
 * Checks under Robolectric that the app's manifest launcher starts without a network. The launch
 * intent comes from the package manager, and the test starts the activity class that intent names.
 * It then checks the title text, the waterfall list and the application class.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.waterfall.library.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@SuppressWarnings("unchecked")
	@Test
	public void launcherOpensWithTitleAndListWithoutNetwork() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norsazo.favorite");
		// This cast is not checked at runtime because the class comes from a name string.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so the views exist
		// before they are looked up.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals("热门", ((TextView) activity.findViewById(R.id.square_title)).getText().toString());
		assertNotNull((XListView) activity.findViewById(R.id.square_list));
		assertTrue(activity.getApplication() instanceof FavoriteApplication);
	}
}
