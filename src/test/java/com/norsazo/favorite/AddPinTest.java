/*
 * Exercises adding a pin against the stub server: tapping add opens a chooser whose item picks the
 * camera or the album, the returned picture is shrunk into one fixed file and shown in an
 * UploadDialog, and the dialog sends it to the board checked in its list. The helpers encode JPEG
 * bytes with ImageIO, drive the chooser and wait for the dialog's board list. The tests then read
 * the stored pin back from StubServer and open the board screen. The remaining tests call
 * ImageManager directly to cover moving a file without shrinking it, orientation degrees and a
 * rotation that cannot be written. The tests share the photo directory's files and the server data
 * that login reaches.
 */
package com.norsazo.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import com.norsazo.favorite.activity.RegisterActivity;
import com.norsazo.favorite.common.Constant;
import com.norsazo.favorite.common.ImageManager;
import com.norsazo.favorite.home.HomeActivity;
import com.norsazo.favorite.personal.BoardDetailActivity;
import com.norsazo.favorite.upload.UploadDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Inherits login, waitFor, pinIds and cell from ServerTest; every test that uploads logs in as
 * 10001 first.
 */
public class AddPinTest extends ServerTest {

	/**
	 * The device's media scanner: a camera request made with a file:// output (target SDK below
	 * 30) has its file scanned into a content Uri before the camera gets it.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static, so the test can read the argument after the provider instance that Robolectric
		 * created has handled the call; it is never reset between tests.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded, so setupContentProvider can attach
			// it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// None of these overrides do any work: query, getType and insert give null, and delete
			// and update report zero rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Encodes a blank RGB image of the given size, so a test can choose dimensions on either side
	 * of the shrink threshold without needing a real photo.
	 */
	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Taps the add button and picks the camera (0) or the album (1); returns the request made. */
	private static ShadowActivity.IntentForResult addPin(Activity activity, int choice) {
		activity.findViewById(R.id.add_pin).performClick();
		// Clicks an item in the most recent alert dialog, so the chooser must be the last alert
		// shown; getNextStartedActivityForResult consumes the request it returns.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static ListView boardChoice(Dialog dialog) {
		ListView boards = (ListView) dialog.findViewById(R.id.upload_board_list);
		// Three entries is the number of boards user 10001 has in the stub data, so the wait ends
		// only once that user's boards have loaded.
		waitFor(() -> boards.getAdapter() != null && boards.getAdapter().getCount() == 3);
		return boards;
	}

	@Test
	public void aPictureFromTheAlbumIsShrunkUploadedAndShownOnItsBoard() throws Exception {
		login(10001);
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowActivity.IntentForResult request = addPin(activity, 1);
		assertEquals(HomeActivity.upload, request.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The stream is registered before the result is delivered, because the activity reads the
		// picture through the content resolver when the result arrives.
		shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(1600, 1200)));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UploadDialog && dialog.isShowing());
		// Album pictures end up in the same Photo~camera.jpg file in PHOTO_DIR that the camera
		// path uses.
		File shrunk = new File(Constant.PHOTO_DIR + "Photo~camera.jpg");
		BufferedImage sent = ImageIO.read(shrunk);
		// A width of 1600 is 2.5 times 640, well above the 1.2 ratio under which a file is only
		// moved, so the copy must come out narrower.
		assertTrue(sent.getWidth() < 1600);
		ListView boards = boardChoice(dialog);
		// Checking position 2 leads to a pin on board 1, so the list order does not follow board
		// ids.
		boards.setItemChecked(2, true);
		dialog.findViewById(R.id.upload_send).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		JSONObject pin = StubServer.pin(101);
		assertEquals(1, pin.optInt("boardId"));
		// The width and height stored with the pin are those of the shrunk file, not the original
		// 1600 by 1200.
		assertEquals(sent.getWidth(), pin.optInt("width"));
		assertEquals(sent.getHeight(), pin.optInt("height"));
		BoardDetailActivity board = Robolectric.buildActivity(BoardDetailActivity.class,
				new Intent().putExtra("boardId", 1)).setup().get();
		ListView pins = (ListView) board.findViewById(R.id.square_list);
		// The board screen loads its pins asynchronously; the new pin must be first.
		waitFor(() -> !pinIds(pins).isEmpty());
		assertEquals(101, (int) pinIds(pins).get(0));
	}

	@Test
	public void aCameraPictureIsShrunkIntoTheDialog() throws Exception {
		login(10001);
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The provider is registered before the tap, so the scan made while the camera request is
		// built reaches MediaScanner, and its recorded path must be temp.jpg.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ShadowActivity.IntentForResult request = addPin(activity, 0);
		assertEquals(HomeActivity.photo, request.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File temp = new File(Constant.PHOTO_DIR + "temp.jpg");
		assertEquals(temp.getPath(), MediaScanner.scanned);
		// The picture is written after the request, as a camera would write it, and the result
		// carries null data, so the activity has to read the picture from temp.jpg.
		try (FileOutputStream out = new FileOutputStream(temp)) {
			out.write(jpeg(1200, 1800));
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof UploadDialog);
		// Once the picture is shrunk, the temporary camera file is removed.
		assertFalse(temp.exists());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the size; a positive height proves the file decoded, and a
		// height under 1800 proves it was shrunk.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Constant.PHOTO_DIR + "Photo~camera.jpg", bounds);
		assertTrue(bounds.outHeight < 1800 && bounds.outHeight > 0);
	}

	@Test
	public void aCameraResultWithoutItsFileLeavesNoFolderInItsPlace() {
		login(10001);
		File temp = new File(Constant.PHOTO_DIR + "temp.jpg");
		for (Activity activity : new Activity[] { Robolectric.buildActivity(HomeActivity.class).setup().get(),
				Robolectric.buildActivity(BoardDetailActivity.class, new Intent().putExtra("boardId", 1)).setup().get() }) {
			// Deleting temp.jpg first makes each activity receive a camera result whose file does
			// not exist.
			temp.delete();
			// callOnActivityResult delivers the result with no matching request, for both
			// HomeActivity and BoardDetailActivity.
			shadowOf(activity).callOnActivityResult(HomeActivity.photo, Activity.RESULT_OK, null);
			assertFalse(temp.isDirectory());
		}
	}

	@Test
	public void withNoBoardChosenNothingIsSent() throws Exception {
		login(10001);
		File picture = new File(Constant.PHOTO_DIR + "Photo~camera.jpg");
		// ensureFileDir creates the parent folders before Files.write, which would fail without
		// them.
		ImageManager.ensureFileDir(picture.getPath());
		Files.write(picture.toPath(), jpeg(300, 200));
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		UploadDialog dialog = new UploadDialog(activity, R.style.repin_dialog);
		// The dialog is opened directly, without the chooser, on a 300 by 200 picture.
		dialog.showDialog(R.layout.upload_dialog_view, activity, picture.getPath(), HomeActivity.photo);
		boardChoice(dialog);
		dialog.findViewById(R.id.upload_send).performClick();
		assertEquals("请选择一个图片墙", ShadowToast.getTextOfLatestToast());
		// The wait's condition is already met; it sits before the checks that nothing happened, so
		// they run after waitFor returns.
		waitFor(() -> true);
		assertTrue(dialog.isShowing());
		assertEquals(null, StubServer.pin(101));
	}

	@Test
	public void aVisitorsAddPinOpensRegister() {
		// Without login the user is a visitor: add starts RegisterActivity with a plain start, and
		// no chooser appears.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.findViewById(R.id.add_pin).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smallPicturesAreRenamedAndOrientationTagsGiveDegrees() throws Exception {
		File src = new File(Constant.PHOTO_DIR + "small-src.jpg");
		File dest = new File(Constant.PHOTO_DIR + "small-dest.jpg");
		ImageManager.ensureFileDir(src.getPath());
		byte[] bytes = jpeg(700, 500);
		Files.write(src.toPath(), bytes);
		// Deleting dest means its length can only come from the moved file.
		dest.delete();
		// 700 / 640 is below 1.2: the file is moved as it is.
		ImageManager.writeFileExAndDelSrc(src.getPath(), dest.getPath());
		assertFalse(src.exists());
		// An equal length shows the bytes were moved as they were, not re-encoded.
		assertEquals(bytes.length, dest.length());
		assertEquals(90, ImageManager.getOrientation(ImageManager.ORIENTATION_BOTTOM));
		assertEquals(180, ImageManager.getOrientation(ImageManager.ORIENTATION_RIGHT));
		assertEquals(270, ImageManager.getOrientation(ImageManager.ORIENTATION_TOP));
		assertEquals(0, ImageManager.getOrientation(ImageManager.ORIENTATION_LEFT));
		// A value other than the four named constants gives 0 degrees.
		assertEquals(0, ImageManager.getOrientation(5));
	}

	@Test
	public void aRotationThatCannotBeWrittenKeepsThePicture() throws Exception {
		File src = new File(Constant.PHOTO_DIR + "rotate-src.jpg");
		ImageManager.ensureFileDir(src.getPath());
		Files.write(src.toPath(), jpeg(1600, 1200));
		// The destination lies in a missing folder that nothing creates, so the write fails; the
		// source file must still exist afterwards.
		ImageManager.rotateImage(src.getPath(), Constant.PHOTO_DIR + "missing/rotated.jpg", 1);
		assertTrue(src.exists());
	}
}
