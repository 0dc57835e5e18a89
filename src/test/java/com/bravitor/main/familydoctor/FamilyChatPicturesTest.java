/*
 * Exercises the picture paths of the family chat under Robolectric. Before each test, storage is
 * reported mounted and Media is registered as the "media" content provider, so image queries
 * return the paths in gallery; picture writes real PNG files for it. FamilyTest supplies open,
 * row, next, text, the chat, screen and list fields, and the backend. Tests pick pictures through
 * AllPicActivity, ShowImageActivity and PicbrowseActivity, or through a camera intent, and hand
 * them back to the chat. uploaded then pumps the looper until the new rows stop showing their
 * progress view, and the backend's messages and pictures are checked. The static gallery list is
 * shared by the provider and the tests, and is cleared before each test.
 */
package com.bravitor.main.familydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravitor.main.R;
import com.bravitor.main.servicechat.AllPicActivity;
import com.bravitor.main.servicechat.Chat_PicbrowseActivity;
import com.bravitor.main.servicechat.PicbrowseActivity;
import com.bravitor.main.servicechat.ShowImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.canson.utils.BitmapUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4, J10: pictures in the family chat: gallery, camera, upload, thumbnails and the browsers. */
public class FamilyChatPicturesTest extends FamilyTest {
	/** The device's pictures as the media store lists them. */
	static final List<String> gallery = new ArrayList<String>();

	/**
	 * Answers every query with a one-column cursor of MediaStore DATA paths taken from gallery.
	 * Projection, selection and order are ignored, so the picker sees exactly the files a test
	 * added. Writes are accepted and change nothing.
	 */
	public static class Media extends ContentProvider {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column is offered, holding each picture's file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : gallery)
				c.addRow(new Object[] { path });
			return c;
		}

		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * The DCIM folder inside the app's files directory. Pictures written there are grouped under
	 * "DCIM" in the album list.
	 */
	private File dir;

	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// "media" is the MediaStore authority, so the screens' image queries reach Media.
		Robolectric.buildContentProvider(Media.class).create("media");
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		dir.mkdirs();
		// gallery is static, so clearing it keeps one test's pictures out of the next.
		gallery.clear();
	}

	/**
	 * Writes a 40×30 PNG of one colour and returns its absolute path. The width of 40 is what the
	 * grid and browser checks look for.
	 */
	private static String picture(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** Lets the 500 ms delay pass and waits until the rows from the position are sent or refused. */
	private void uploaded(final int from) {
		// The 500 ms idle runs the delayed send. The wait then passes once no row from `from`
		// onward shows send_progress, whether the send succeeded or failed. With 4 rows loaded and
		// 2 pictures added, uploaded(4) watches rows 4 and 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> {
			for (int i = from; i < list.getAdapter().getCount(); i++)
				if (row(i).findViewById(R.id.send_progress).getVisibility() == View.VISIBLE)
					return false;
			return true;
		});
	}

	/** Opens the camera from the chat and writes its photo where it was told to; returns the camera's intent. */
	private Intent photo() throws Exception {
		// The camera button starts an activity for result.
		chat.findViewById(R.id.servicechat_add_takepic).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The green picture is written at the path of the EXTRA_OUTPUT Uri, the file the chat
		// named for the photo.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
		return camera;
	}

	/**
	 * Returns null while the image has no bitmap drawable yet, so waits can poll it.
	 */
	private static Bitmap shown(View image) {
		Object d = ((ImageView) image).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * Each call builds a new cell for the position rather than reading one on screen.
	 */
	private static CheckBox check(GridView cells, int position) {
		return (CheckBox) cells.getAdapter().getView(position, null, cells).findViewById(R.id.child_checkbox);
	}

	@Test
	public void thumbnailsShowAndGalleryPicturesArePickedPreviewedUploadedAndBrowsed() throws Exception {
		String a = picture(new File(dir, "a.png"), Color.RED), b = picture(new File(dir, "b.png"), Color.BLUE);
		gallery.addAll(Arrays.asList(a, b));
		open(1);
		View thumb = row(2).findViewById(R.id.chatleft_comemsg_pic);
		// The thumbnail must be decoded at 100 dp wide, converted to pixels for this activity.
		waitFor(() -> shown(thumb) != null && shown(thumb).getWidth() == BitmapUtil.dip2px(chat, 100));
		chat.findViewById(R.id.servicechat_add).performClick();
		chat.findViewById(R.id.servicechat_add_pic).performClick();
		Intent i = next(chat, AllPicActivity.class);
		assertEquals(1, i.getIntExtra("COMEFROM", 0));

		AllPicActivity albums = Robolectric.buildActivity(AllPicActivity.class, i).setup().get();
		ListView folders = (ListView) albums.findViewById(R.id.allpic_listview);
		View folder = folders.getAdapter().getView(0, null, folders);
		assertEquals("DCIM", text(folder, R.id.group_title));
		// The folder's count reads "2张" for the two gallery files.
		assertEquals("2张", text(folder, R.id.group_count));
		folders.performItemClick(folder, 0, 0);

		ShowImageActivity grid = Robolectric.buildActivity(ShowImageActivity.class, next(albums, ShowImageActivity.class)).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.child_grid);
		View cell = cells.getAdapter().getView(1, null, cells).findViewById(R.id.child_image);
		waitFor(() -> shown(cell) != null && shown(cell).getWidth() == 40);
		// Cell 1 is checked before cell 0, yet the pictures come back as a then b. The selection
		// is returned in position order, not tap order.
		check(cells, 1).setChecked(true);
		check(cells, 0).setChecked(true);
		assertEquals("2", text(grid, R.id.servicechat_num));
		assertTrue(grid.findViewById(R.id.servicechat_send).isEnabled());

		grid.findViewById(R.id.servicechat_see).performClick();
		PicbrowseActivity preview = Robolectric.buildActivity(PicbrowseActivity.class, next(grid, PicbrowseActivity.class)).setup().get();
		assertEquals(2, ((ViewPager) preview.findViewById(R.id.picbrowse_pager)).getAdapter().getCount());
		preview.findViewById(R.id.picbrowse_send).performClick();
		assertEquals(Arrays.asList(a, b), next(preview, FamilyChatActivity.class).getStringArrayListExtra("selectdata"));

		grid.findViewById(R.id.servicechat_send).performClick();
		i = next(grid, FamilyChatActivity.class);
		assertEquals(Arrays.asList(a, b), i.getStringArrayListExtra("selectdata"));
		// the picker goes back to the chat underneath, which gets the pictures as a new intent
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		// The single-top flag means the intent reaches the existing chat, so it is delivered with
		// newIntent. That gives 6 rows: the 4 loaded plus the 2 pictures.
		screen.newIntent(i);
		assertEquals(6, list.getAdapter().getCount());
		uploaded(4);
		JSONArray messages = backend.table("family", "messages");
		// Five stored messages plus the two uploads make 7. Index 6 is the later picture.
		assertEquals(7, messages.size());
		JSONObject sent = (JSONObject) messages.get(6);
		// Type 2 marks a picture message, and its picId must name a picture the backend stored.
		assertEquals(2L, ((Number) sent.get("type")).longValue());
		assertNotNull(backend.picture(String.valueOf(sent.get("picId"))));

		row(4).findViewById(R.id.chatright_comemsg_pic).performClick();
		i = next(chat, Chat_PicbrowseActivity.class);
		List<String> pics = i.getStringArrayListExtra("chat_picUrl");
		// The browser gets every picture in the chat: server picture "31" and the two local paths.
		// The order is not fixed, so sets are compared.
		assertEquals(new HashSet<String>(Arrays.asList("31", a, b)), new HashSet<String>(pics));
		Chat_PicbrowseActivity big = Robolectric.buildActivity(Chat_PicbrowseActivity.class, i).setup().get();
		int at = pics.indexOf(i.getStringExtra("currentPicId"));
		// The index text is 1-based: position at shows as at + 1 of 3.
		assertEquals((at + 1) + "/3", text(big, R.id.picbrowse_index));
		ViewPager pager = (ViewPager) big.findViewById(R.id.picbrowse_pager);
		assertEquals(at, pager.getCurrentItem());
		// swiped to the middle, the server picture's original and the local ones are shown
		pager.setCurrentItem(1, false);
		assertEquals("2/3", text(big, R.id.picbrowse_index));
		waitFor(() -> pager.getChildCount() == 3 && shown(pager.getChildAt(0)) != null
				&& shown(pager.getChildAt(1)) != null && shown(pager.getChildAt(2)) != null);
		int originals = 0;
		for (int k = 0; k < 3; k++)
			originals += shown(pager.getChildAt(k)).getWidth() == 64 ? 1 : 0;
		assertEquals(1, originals);
	}

	@Test
	public void aPhotoFromTheCameraIsUploaded() throws Exception {
		open(1);
		Intent camera = photo();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// RESULT_OK with no data, since the photo is already at EXTRA_OUTPUT. The picture becomes
		// row 4 and one more stored message, making 6.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		uploaded(4);
		assertEquals(View.GONE, row(4).findViewById(R.id.chat_refresh).getVisibility());
		assertEquals(6, backend.table("family", "messages").size());

		// With the backend stopped, the second photo's upload fails. It shows a toast and a
		// visible retry icon on row 5.
		backend.stop();
		camera = photo();
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		uploaded(5);
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(5).findViewById(R.id.chat_refresh).getVisibility());
	}

	@Test
	public void aPhotoTakenWhileTheChatWasRecreatedIsUploaded() throws Exception {
		open(1);
		Intent camera = photo();
		// The chat is recreated while the camera is out, and the fields are pointed at the new
		// activity.
		screen.recreate();
		chat = screen.get();
		list = (ListView) chat.findViewById(R.id.servicechat_chat_listview);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The new activity never started the camera, so the result is delivered directly with
		// request code 100. The upload still succeeds.
		shadowOf(chat).callOnActivityResult(100, Activity.RESULT_OK, null);
		uploaded(4);
		assertEquals(View.GONE, row(4).findViewById(R.id.chat_refresh).getVisibility());
		assertEquals(6, backend.table("family", "messages").size());
	}

	@Test
	public void aPictureToAnEndedServiceIsRefused() throws Exception {
		String a = picture(new File(dir, "a.png"), Color.RED);
		open(3);
		// Service 3's conversation is empty, so the picture is row 0. It is refused with a toast
		// and a retry icon.
		screen.newIntent(new Intent().putStringArrayListExtra("selectdata", new ArrayList<String>(Arrays.asList(a))));
		uploaded(0);
		assertEquals("服务已结束", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.chat_refresh).getVisibility());
	}

	@Test
	public void anEmptyGalleryShowsItsTextAndNoPickLeavesSendOff() throws Exception {
		// The gallery is empty here, so the album list shows its empty view.
		AllPicActivity albums = Robolectric.buildActivity(AllPicActivity.class).setup().get();
		assertEquals(View.VISIBLE, albums.findViewById(R.id.allpic_empty).getVisibility());
		// The grid is fed a "data" list directly instead of a folder from the album list.
		Intent i = new Intent().putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList(picture(new File(dir, "a.png"), Color.RED))));
		ShowImageActivity grid = Robolectric.buildActivity(ShowImageActivity.class, i).setup().get();
		CheckBox check = check((GridView) grid.findViewById(R.id.child_grid), 0);
		check.setChecked(true);
		// Checking and then unchecking leaves nothing selected, so the count hides and send is
		// disabled.
		check.setChecked(false);
		assertEquals(View.GONE, grid.findViewById(R.id.servicechat_num).getVisibility());
		assertTrue(!grid.findViewById(R.id.servicechat_send).isEnabled());
	}
}
