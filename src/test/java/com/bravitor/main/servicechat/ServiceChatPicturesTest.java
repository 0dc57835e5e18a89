/*
 * Exercises picture messages in the consultation chat against the test backend: gallery picking,
 * camera photos, upload, thumbnails and the picture browser. setUp signs in, opens service 1 in
 * state 2 and waits for its five stored messages, so new messages land at row 5 onward. png()
 * writes real PNG files, either into app storage or to the path the camera intent names. await()
 * advances the main looper 100 ms before each check, so posted UI work runs. uploaded() then reads
 * the newest backend message and its stored picture bytes to confirm the upload reached the
 * server.
 */
package com.bravitor.main.servicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.canson.QLConstant;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pictures in the consultation chat: gallery, camera, upload, thumbnails and the browser. */
public class ServiceChatPicturesTest extends BackendTest {
	private ActivityController<ServiceChat_chatActivity> controller;
	private ServiceChat_chatActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		signIn();
		controller = Robolectric.buildActivity(ServiceChat_chatActivity.class,
				new Intent().putExtra("token", QLConstant.token).putExtra("serviceId", 1).putExtra("serviceState", "2")).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.servicechat_chat_listview);
		// Service 1 starts with five messages, so the tests expect new rows from index 5.
		waitFor(() -> list.getCount() == 5);
	}

	private static void await(BooleanSupplier condition) {
		waitFor(() -> {
			// Moves the main looper's clock on each poll, so delayed or posted callbacks run
			// between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static String png(File file) throws Exception {
		// A small solid image is enough to form a valid PNG the chat can decode and upload.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** Opens the camera from the chat and writes its photo where it was told to; returns the camera's intent. */
	private Intent photo() throws Exception {
		activity.findViewById(R.id.servicechat_add_takepic).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// No camera runs: the EXTRA_OUTPUT URI is read as a file path and a PNG is written there,
		// as a camera app would do.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		return camera;
	}

	/** The picture of the message count once it is uploaded. */
	private byte[] uploaded(int count) throws Exception {
		JSONArray messages = backend.table("serviceChat", "messages");
		// Returns null when fewer than count messages are stored. count is 1-based, so that
		// message sits at index count - 1.
		if (messages.size() < count)
			return null;
		JSONObject m = (JSONObject) messages.get(count - 1);
		// The upload must be stored as a doctor's message of type 2 before its bytes are fetched
		// by picId.
		assertEquals(true, m.get("doctor"));
		assertEquals(2, ((Number) m.get("type")).intValue());
		return backend.picture(String.valueOf(m.get("picId")));
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void galleryPicturesAreUploadedWithTheToken() throws Exception {
		// Storage must be mounted; cameraPhotoIsUploadedOnlyWithStorage shows the camera starts
		// nothing otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.servicechat_add_pic).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(AllPicActivity.class.getName(), pick.getComponent().getClassName());
		// The pick screen gets COMEFROM 0, and the grid below is built with the same value.
		assertEquals(0, pick.getIntExtra("COMEFROM", -1));

		String path = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png"));
		// The picker is skipped: the grid screen is built directly with the one file path.
		Activity grid = Robolectric.buildActivity(ShowImageActivity.class, new Intent()
				.putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList(path))).putExtra("COMEFROM", 0)).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.child_grid);
		((CheckBox) gridView.getAdapter().getView(0, null, gridView).findViewById(R.id.child_checkbox)).setChecked(true);
		grid.findViewById(R.id.servicechat_send).performClick();
		Intent back = shadowOf(grid).getNextStartedActivity();
		assertEquals(ServiceChat_chatActivity.class.getName(), back.getComponent().getClassName());

		int before = backend.table("serviceChat", "messages").size();
		// Delivers the grid's intent to the running chat through onNewIntent, which appends a
		// sending row at once.
		controller.newIntent(back);
		assertEquals(6, list.getCount());
		// The spinner shows while the picture is sending and hides once the upload finishes.
		assertEquals(View.VISIBLE, row(5).findViewById(R.id.send_progress).getVisibility());
		await(() -> row(5).findViewById(R.id.send_progress).getVisibility() == View.GONE);
		assertTrue(uploaded(before + 1).length > 0);
		assertEquals(View.GONE, row(5).findViewById(R.id.chat_refresh).getVisibility());
		ImageView preview = (ImageView) row(5).findViewById(R.id.chatright_comemsg_pic);
		// The preview leaves the placeholder resource once the picture is loaded.
		assertTrue(shadowOf(preview.getDrawable()).getCreatedFromResId() != R.drawable.friends_sends_pictures_no);
	}

	@Test
	public void cameraPhotoIsUploadedOnlyWithStorage() throws Exception {
		activity.findViewById(R.id.servicechat_add_takepic).performClick();
		// Without mounted storage, the camera button starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = photo();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		int before = backend.table("serviceChat", "messages").size();
		// The result comes back with the intent that was started for a result, so the chat sees
		// its own request.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		await(() -> row(5).findViewById(R.id.send_progress).getVisibility() == View.GONE);
		assertTrue(uploaded(before + 1).length > 0);

		// A second photo is sent with the backend down; it lands in row 6 because the first photo
		// took row 5.
		backend.stop();
		camera = photo();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// Idles first so the failed request's callback can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> row(6).findViewById(R.id.send_progress).getVisibility() == View.GONE);
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		// The failed row shows the retry icon.
		assertEquals(View.VISIBLE, row(6).findViewById(R.id.chat_refresh).getVisibility());
	}

	@Test
	public void cameraPhotoTakenWhileTheChatWasRecreatedIsUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = photo();
		// Recreation replaces the activity and the list, so both are read again and the load is
		// awaited. The result below carries no data, so the chat must still know where the photo
		// was written.
		controller.recreate();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.servicechat_chat_listview);
		waitFor(() -> list.getCount() == 5);
		int before = backend.table("serviceChat", "messages").size();
		// The request code is passed directly, because the recreated instance started no activity
		// itself.
		shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, null);
		await(() -> row(5).findViewById(R.id.send_progress).getVisibility() == View.GONE);
		assertTrue(uploaded(before + 1).length > 0);
	}

	@Test
	public void thumbnailsAndPortraitsLoadAndAPictureOpensTheBrowser() {
		// Row 2 holds a left-side picture, and row 1 a right-side row whose chatright_tx image
		// must load.
		View left = row(2);
		ImageView thumb = (ImageView) left.findViewById(R.id.chatleft_comemsg_pic);
		View right = row(1);
		// Both images load asynchronously, so await keeps the looper moving until both have
		// arrived.
		await(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.friends_sends_pictures_no
				&& ((ImageView) right.findViewById(R.id.chatright_tx)).getDrawable() != null);

		thumb.performClick();
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Chat_PicbrowseActivity.class.getName(), browse.getComponent().getClassName());
		// The browser gets the list of picture ids, here only 301, plus the id that was tapped.
		assertEquals(Arrays.asList("301"), browse.getStringArrayListExtra("chat_picUrl"));
		assertEquals("301", browse.getStringExtra("currentPicId"));
		Activity browser = Robolectric.buildActivity(Chat_PicbrowseActivity.class, browse).setup().get();
		// The index text is position over count, 1/1 for a single picture.
		assertEquals("1/1", ((TextView) browser.findViewById(R.id.picbrowse_index)).getText().toString());
		ViewPager pager = (ViewPager) browser.findViewById(R.id.picbrowse_pager);
		// The pager's page is an ImageView whose drawable arrives asynchronously.
		await(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
	}
}
