/*
 * Each test signs in, clears QLConstant.latest_edition and sends the update check to the test
 * backend through the "updateHost" property, which is removed afterwards. offerNewerVersion adds a
 * 9.9 release to the backend's "releases" table under "home", starts MainActivity and waits for
 * the "升级提醒" dialog. With no release added, the check must mark the latest edition and show no
 * dialog. Accepting the offer with storage mounted downloads everything and then refuses the
 * package; with storage removed, only a toast appears.
 */
package com.bravitor.clientUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.data.BaseData;
import com.bravitor.main.R;
import com.bravitor.main.activity.MainActivity;

import java.io.File;

import org.canson.QLConstant;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update check that the main screen runs, and the download of a newer version. */
public class UpdateCheckTest extends BackendTest {

	@Before
	public void setUp() {
		signIn();
		// The flag is static and outlives a test; left true it would make the first test's waitFor
		// pass at once and the offer's assertFalse fail.
		QLConstant.latest_edition = false;
		System.setProperty("updateHost", backend.url());
	}

	@After
	public void clearHost() {
		System.clearProperty("updateHost");
	}

	private AlertDialog offerNewerVersion() {
		JSONObject release = new JSONObject();
		release.put("version", "9.9");
		release.put("url", "bravitor-9.9.apk");
		// The local file the backend serves for this url, which the check must refuse once the
		// download ends.
		release.put("file", "target/resources.ap_");
		backend.table("home", "releases").add(release);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The check runs off the main thread and posts its dialog back, so the test polls rather
		// than asserting right after setup.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级提醒", shadowOf(offer).getTitle().toString());
		assertFalse(QLConstant.latest_edition);
		return offer;
	}

	@Test
	public void sameVersionIsTheLatestEdition() {
		assertEquals("1.0", QLConstant.client_version);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> QLConstant.latest_edition);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionDownloadsFromTheStandInAndAnUnsignedPackageIsRefused() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog offer = offerNewerVersion();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog replaces the offer as the latest dialog, so waiting for a different
		// one finds it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// the whole package came from the stand-in, then the check refused it
		assertEquals("100%", ((TextView) progress.findViewById(R.id.text2)).getText().toString());
		// A refused package must not stay in the update cache.
		assertFalse(new File(BaseData.getAppSdcardPath() + "/cache/update/wlsc.apk").exists());
		// Refusal must not start an install activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(progress.isShowing());
	}

	@Test
	public void withoutStorageNothingIsDownloaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		offerNewerVersion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for any toast, then checking its text, makes a wrong message fail with that text
		// instead of timing out.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("SD卡不可用，请插入SD卡", ShadowToast.getTextOfLatestToast());
	}
}
