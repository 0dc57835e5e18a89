/*
 * Runs the call-type and QR card screens against the backend after a sign-in. Choosing a call type
 * must update the static QLConstant.call_type, the user's inServicePhone on the server and the
 * phone icon in the home header, while a failed request leaves the local type alone and still
 * closes the dialog. The QR card tests read the doctor's details, turn to the help view and back,
 * and check the card when the server is down.
 */
package com.bravitor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.fragment.MainFragment;

import org.canson.QLConstant;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CallAndQRCodeTest extends BackendTest {

	@Before
	public void setUp() {
		signIn();
	}

	/** J8: the chosen phone-service type is set on the server and drawn in the home header. */
	@Test
	public void setCallType() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.img_phone) != null);
		View home = main.findViewById(R.id.img_phone);
		// Climbs from the phone icon to the enclosing MainFragment view, so the loading view found
		// next is the home page's own.
		while (!(home instanceof MainFragment))
			home = (View) home.getParent();
		View homeLoading = home.findViewById(R.id.loadingView);
		// Waits for the home page's first load to end, so the icon checked at the end shows the
		// new call type and not that load's result.
		waitFor(() -> homeLoading.getVisibility() == View.INVISIBLE);
		CallActivity c = Robolectric.buildActivity(CallActivity.class).setup().get();
		// call2 sets type 1 locally and 20 as the user's inServicePhone on the server.
		c.findViewById(R.id.call2).performClick();
		waitFor(c::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, QLConstant.call_type);
		assertEquals(20L, backend.find("users", "id", 1).get("inServicePhone"));
		// The icon changes after the reply, so the test waits until its drawable comes from
		// family_call.
		waitFor(() -> shadowOf(((ImageView) main.findViewById(R.id.img_phone)).getDrawable()).getCreatedFromResId() == R.drawable.family_call);
	}

	/** J8: when the request fails the local type stays, and the dialog still closes. */
	@Test
	public void callTypeKeptOnFailure() {
		QLConstant.call_type = 2;
		backend.stop();
		CallActivity c = Robolectric.buildActivity(CallActivity.class).setup().get();
		c.findViewById(R.id.call3).performClick();
		waitFor(c::isFinishing);
		assertEquals(2, QLConstant.call_type);
	}

	/** J9: the QR card shows the doctor's details and the stand-in's QR picture, and turns to its help page. */
	@Test
	public void qrCard() {
		QRCodeActivity q = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		waitFor(() -> q.findViewById(R.id.name) != null && ((TextView) q.findViewById(R.id.name)).getText().length() > 0
				&& ((ImageView) q.findViewById(R.id.img_qrcode)).getDrawable() != null);
		assertEquals("王明", ((TextView) q.findViewById(R.id.name)).getText().toString());
		assertEquals("主治医生", ((TextView) q.findViewById(R.id.jobname)).getText().toString());
		assertEquals("广州市第一人民医院", ((TextView) q.findViewById(R.id.hospital)).getText().toString());
		assertEquals("全科", ((TextView) q.findViewById(R.id.deparment)).getText().toString());
		q.findViewById(R.id.qrcode_help).performClick();
		// The help view replaces the card's layout, so the name view is gone until last brings the
		// card back.
		assertNull(q.findViewById(R.id.name));
		q.findViewById(R.id.last).performClick();
		assertEquals("王明", ((TextView) q.findViewById(R.id.name)).getText().toString());
	}

	/** J9: without the server the loading view still leaves the card. */
	@Test
	public void qrCardWithoutServer() {
		backend.stop();
		QRCodeActivity q = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		waitFor(() -> q.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals("", ((TextView) q.findViewById(R.id.name)).getText().toString());
	}
}
