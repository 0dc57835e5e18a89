/*
 * Drives the personal service settings hub and the family-doctor price screen under Robolectric
 * against the test backend, signing in first so QLConstant.token is set. The hub test clicks each
 * row and reads the next started intent through next(), which also checks the target class. Back,
 * by arrow or key, must reset the task onto MainActivity with the user-center extra. The price
 * tests wait until the stored week and month prices appear on screen. They then edit, save or
 * toggle, and check both the toast and the user record the backend holds.
 */
package com.bravitor.main.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bravitor.BackendTest;
import com.bravitor.main.R;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.generalservice.GeneralServiceActivity;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J5: the service settings hub; J9: the family-doctor prices. */
public class ServiceSettingTest extends BackendTest {

	/**
	 * Pops the next intent the activity started and fails unless it targets the expected class.
	 * Each call consumes one intent, so calls must follow the clicks in the same order.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private PersonalServiceSettingActivity hub() {
		// The token extra here is a fixed string, while the rows are checked against
		// QLConstant.token. The contact extras are what the booking row must pass on.
		Intent i = new Intent().putExtra("token", "t").putExtra("contactName", "王明").putExtra("contactPhone", "13800000001");
		return Robolectric.buildActivity(PersonalServiceSettingActivity.class, i).setup().get();
	}

	@Test
	public void hubOpensItsRowsAndBackReturnsToTheMeTab() {
		signIn();
		PersonalServiceSettingActivity a = hub();
		a.findViewById(R.id.self_Layout_set1).performClick();
		// The general-service row forwards the signed-in token.
		assertEquals(org.canson.QLConstant.token, next(a, GeneralServiceActivity.class).getStringExtra("token"));
		a.findViewById(R.id.self_Layout_set2).performClick();
		next(a, PersonalSetFamilyPriceActivity.class);
		a.findViewById(R.id.self_Layout_set3).performClick();
		Intent booking = next(a, OffLineBookingWebActivity.class);
		assertEquals("13800000001", booking.getStringExtra("contactPhone"));
		assertEquals("王明", booking.getStringExtra("contactName"));
		assertEquals(org.canson.QLConstant.token, booking.getStringExtra("token"));

		// The back arrow is looked up inside the header view.
		a.findViewById(R.id.header).findViewById(R.id.head_back).performClick();
		Intent me = next(a, MainActivity.class);
		assertTrue(me.getBooleanExtra("TO_USER_CENTER", false));
		// NEW_TASK with CLEAR_TASK rebuilds the task on the main screen instead of returning
		// through the back stack. The flags are compared exactly, so any extra flag fails the
		// test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, me.getFlags());
		assertTrue(a.isFinishing());

		PersonalServiceSettingActivity b = hub();
		// onKeyDown must report the back key as consumed and take the same route as the arrow.
		assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(next(b, MainActivity.class).getBooleanExtra("TO_USER_CENTER", false));
		assertTrue(b.isFinishing());

		// my general services go back to the hub already open, which keeps the contact extras
		GeneralServiceActivity g = Robolectric.buildActivity(GeneralServiceActivity.class).setup().get();
		g.findViewById(R.id.back).performClick();
		// The flags are compared exactly. With CLEAR_TOP alone, Android would recreate the hub
		// from this intent, which carries no contact extras.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next(g, PersonalServiceSettingActivity.class).getFlags());
		assertTrue(g.isFinishing());
	}

	private PersonalSetFamilyPriceActivity family() {
		signIn();
		return Robolectric.buildActivity(PersonalSetFamilyPriceActivity.class).setup().get();
	}

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void familyPricesLoadAndSave() {
		final PersonalSetFamilyPriceActivity a = family();
		// The month field is the wait condition; the other checks run once it shows the stored
		// value.
		waitFor(() -> "150".equals(field(a, R.id.dialogService1_month)));
		assertEquals("50", field(a, R.id.dialogService1_zhou));
		assertTrue(((CompoundButton) a.findViewById(R.id.swtich_home)).isChecked());
		// With the switch on, the price group is visible; switchingOffSavesZeros checks that it
		// becomes INVISIBLE.
		assertEquals(View.VISIBLE, a.findViewById(R.id.Layoutfamily2).getVisibility());
		((EditText) a.findViewById(R.id.dialogService1_zhou)).setText("60");
		((EditText) a.findViewById(R.id.dialogService1_month)).setText("200");
		a.findViewById(R.id.familyprice_save).performClick();
		// Saving is asynchronous, so the success toast marks completion before the hub intent is
		// read.
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent hub = next(a, PersonalServiceSettingActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, hub.getFlags());

		// A fresh activity reloads from the backend, which proves 60 and 200 were stored and not
		// only kept on screen.
		final PersonalSetFamilyPriceActivity b = family();
		waitFor(() -> "200".equals(field(b, R.id.dialogService1_month)));
		assertEquals("60", field(b, R.id.dialogService1_zhou));
	}

	@Test
	public void switchingOffSavesZeros() {
		final PersonalSetFamilyPriceActivity a = family();
		waitFor(() -> "50".equals(field(a, R.id.dialogService1_zhou)));
		// Clicking the switch turns the service off and saves at once, without the save button.
		a.findViewById(R.id.swtich_home).performClick();
		waitFor(() -> "家庭医生服务已关闭".equals(ShadowToast.getTextOfLatestToast()));
		// Prices are stored as strings, so the zeros compare as "0".
		JSONObject u = backend.find("users", "id", 1);
		assertEquals("0", u.get("familyDoctorWeek"));
		assertEquals("0", u.get("familyDoctorMonth"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.Layoutfamily2).getVisibility());

	}

	@Test
	public void refusedPriceAndFailedRequestKeepThePrices() {
		final PersonalSetFamilyPriceActivity a = family();
		waitFor(() -> "50".equals(field(a, R.id.dialogService1_zhou)));
		((EditText) a.findViewById(R.id.dialogService1_zhou)).setText("");
		// With an empty week price, the save shows the same toast as a network failure, and the
		// backend still holds 50.
		a.findViewById(R.id.familyprice_save).performClick();
		waitFor(() -> "当前没有网络连接，设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("50", backend.find("users", "id", 1).get("familyDoctorWeek"));
		// Clearing the toast first means the next wait cannot pass on the earlier one.
		ShadowToast.reset();
		// With the backend stopped, toggling the switch fails as well and the month price stays
		// 150.
		backend.stop();
		a.findViewById(R.id.swtich_home).performClick();
		waitFor(() -> "当前没有网络连接，设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("150", backend.find("users", "id", 1).get("familyDoctorMonth"));
	}
}
