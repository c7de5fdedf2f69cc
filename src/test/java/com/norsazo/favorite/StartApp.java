/*
 * The launch intent comes from the package manager, so the test follows whatever activity the
 * manifest marks as launcher. Two waits split the loading: first the pins reach the adapter, then
 * every row on screen shows its pictures. The screenshot is drawn from the views as they are
 * already laid out.
 */
package com.norsazo.favorite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.favorite.common.view.PictureWallLinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Start command (README): starts the stub server, opens the manifest's launcher, lets the first
 * page load, prints the title and the pins, and writes a screenshot to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp (kept out of the default test run).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp extends ServerTest {

	/** Every row on screen shows its picture and head picture. */
	private static boolean picturesShown(ListView list) {
		// Only rows laid out on screen are checked, and each one is taken to be a pin cell.
		for (int i = 0; i < list.getChildCount(); i++) {
			PictureWallLinearLayout pin = (PictureWallLinearLayout) list.getChildAt(i).getTag();
			if (pin.getImageView().getDrawable() == null || pin.getHeadPic().getDrawable() == null) {
				return false;
			}
		}
		// An empty list gives false, so a list that is not laid out yet keeps waitFor going.
		return list.getChildCount() > 0;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.square_list);
		// The first wait needs the adapter to hold pins; the second needs their rows to show both
		// pictures.
		waitFor(() -> !pinIds(list).isEmpty());
		waitFor(() -> picturesShown(list));
		System.out.println("Screen: " + launcher.getSimpleName() + " — "
				+ ((TextView) activity.findViewById(R.id.square_title)).getText());
		// Every adapter item is printed, including rows off screen, and each is cast to a pin
		// cell.
		for (int i = 0; i < items(list).getCount(); i++) {
			PictureWallLinearLayout pin = (PictureWallLinearLayout) cell(list, i).getTag();
			System.out.println("  pin " + pin.getImageView().getPinId() + "  " + pin.getPinContent().getText() + "  — "
					+ pin.getImageUser().getText() + " / " + pin.getImageBoard().getText());
		}
		// Drawn as laid out in the window: a new layout would rebind the rows and clear their pictures.
		View decor = activity.getWindow().getDecorView();
		// The bitmap is sized from the decor view as setup laid it out under the w480dp-h800dp
		// qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
