/*
 * Checks how PictureWallScrollView shares pins between two columns. The test builds the view tree
 * by hand before init: a LinearLayout holding two columns with ids line1 and line2. It then gives
 * the wall a fetcher, resets the static heights array, and adds five pins of width 60 twice, with
 * a clear in between.
 */
package com.norsazo.favorite.common.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;

import com.norsazo.favorite.R;
import com.norsazo.favorite.common.bean.ImageInfo;
import com.waterfall.library.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureWallScrollViewTest {

	@Test
	public void eachPinGoesToTheShorterColumnAndTiesToTheLeft() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PictureWallScrollView wall = new PictureWallScrollView(context);
		LinearLayout columns = new LinearLayout(context);
		LinearLayout left = new LinearLayout(context);
		left.setId(R.id.line1);
		LinearLayout right = new LinearLayout(context);
		right.setId(R.id.line2);
		columns.addView(left);
		columns.addView(right);
		wall.addView(columns);
		wall.init();
		wall.setImageFetcher(new ImageFetcher(context));
		// heights is static, so it is set to two zeros here rather than carrying another wall's
		// values.
		PictureWallScrollView.heights = new int[2];
		List<ImageInfo> pins = new ArrayList<ImageInfo>();
		for (int height : new int[] { 100, 50, 30, 20, 10 }) {
			pins.add(ImageInfo.createImageInfoFromJSON(new JSONObject().put("width", 60).put("height", height)));
		}
		// A cleared wall fills as a new one.
		for (int round = 0; round < 2; round++) {
			wall.removeAllImageView();
			wall.addNewImages(pins);
			// 100 left (both empty: a tie), then 50, 30 and 20 right while it is shorter, then 10
			// left on the tie at 100.
			assertEquals(2, left.getChildCount());
			assertEquals(3, right.getChildCount());
			// The sums equal the raw JSON heights, 100+10 and 50+30+20, so these pins count at
			// their given height.
			assertEquals(110, PictureWallScrollView.heights[0]);
			assertEquals(100, PictureWallScrollView.heights[1]);
		}
	}
}
