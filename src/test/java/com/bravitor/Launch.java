/*
 * Follows the app's screens from the manifest's launcher activity, resolved through the package
 * manager. Each screen is built with Robolectric, and the main looper then runs 4 simulated
 * seconds so delayed work such as a splash timer fires. Real time is then polled for up to 5
 * seconds for the next started activity, which becomes the next screen. The loop ends at the first
 * screen that starts nothing, or after 6 screens.
 */
package com.bravitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=Launch`. Starts the backend stand-in, boots the app and the
 * manifest's launcher activity, lets the splash run and prints each screen that follows on its own
 * (activity and visible texts).
 */
public class Launch extends BackendTest {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws when the manifest declares no launcher activity.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		System.out.println("backend: " + System.getProperty("serverUrl"));
		Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		for (int screen = 0; next != null && screen < 6; screen++) {
			// asSubclass throws if the started component is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			next = null;
			// Real-time polling covers work done on other threads, such as requests to the
			// backend, that posts back to the main looper later.
			for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			System.out.println("== " + type.getSimpleName());
			print(activity.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// An invisible view skips its whole subtree, including children marked visible.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
