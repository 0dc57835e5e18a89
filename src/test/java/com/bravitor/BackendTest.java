package com.bravitor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.bravitor.sqlite.SqliteUtils;

import java.util.function.BooleanSupplier;

import org.canson.QLConstant;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Starts the backend stand-in on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
		// Port 0 lets the system pick a free port. The returned URL is what the app reads from
		// serverUrl.
		System.setProperty("serverUrl", backend.start(0));
	}

	@After
	public void stopBackend() {
		backend.stop();
		// Cleared so a later test never reaches a stopped backend.
		System.clearProperty("serverUrl");
	}

	/** Signs the seeded doctor in, as a login leaves the app: the token in QLConstant and userinfo. */
	protected void signIn() {
		// The seeded doctor is the users row with id 1.
		JSONObject user = backend.find("users", "id", 1);
		QLConstant.token = (String) user.get("token");
		ContentValues cv = new ContentValues();
		cv.put("username", (String) user.get("phone"));
		cv.put("password", "123456");
		cv.put("auto", "true");
		cv.put("token", QLConstant.token);
		// "1" rather than "-1", so the guide counts as already shown.
		cv.put("first", "1");
		new SqliteUtils(RuntimeEnvironment.getApplication()).update("userinfo", cv, "id=?", new String[] { "1" });
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Runs what was posted to the main looper, such as callbacks from background work,
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				// Real time has to pass for background threads to make progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
