/*
 * Robolectric tests, run against the test backend, for the do-not-disturb screen, the two web
 * pages and the invitation screen. setUp signs in, keeps user row 1 for checking what a save
 * stored, and clears the static WXAPIFactory install flag and last request so no test sees
 * another's. The helpers disturb and invite build their screen and wait for its first server reply
 * before a test acts. The web pages are checked by fetching the URL each WebView was told to load,
 * with the sign-in token appended.
 */
package com.bravitor.main.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bravitor.BackendTest;
import com.bravitor.main.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

import org.canson.QLConstant;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Do-not-disturb hours, the about and customer service pages, inviting colleagues. */
public class PersonalPagesTest extends BackendTest {
	private JSONObject user;

	@Before
	public void setUp() {
		signIn();
		user = backend.find("users", "id", 1);
		// WXAPIFactory.installed decides whether sharing reaches lastReq; it starts false so each
		// test begins with no WeChat client.
		WXAPIFactory.installed = false;
		WXAPIFactory.lastReq = null;
	}

	@After
	public void noWeChat() {
		// Put back after each test too, because invitationByWeChatNeedsWeChat sets it true partway
		// through.
		WXAPIFactory.installed = false;
	}

	private Activity disturb() {
		Activity a = Robolectric.buildActivity(PersonalSetDisturbActivity.class).setup().get();
		// The hours arrive from the server; until the loading view hides, the fields may not hold
		// them yet.
		waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
		return a;
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/**
	 * Clicking the field opens a TimePickerDialog, taken as the latest dialog; only the positive
	 * button writes the time back, so picking 8 and 5 shows "08:05:00".
	 */
	private static void pick(Activity a, int id, int hour, int minute) {
		a.findViewById(id).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void disturbHoursLoadArePickedAndSaved() {
		Activity a = disturb();
		// Defaults from the server's peaceStartTime and peaceStopTime, as the check on the stored
		// row further down confirms.
		assertEquals("22:00:00", field(a, R.id.start_Time).getText().toString());
		assertEquals("07:00:00", field(a, R.id.stop_Time).getText().toString());
		pick(a, R.id.start_Time, 8, 5);
		pick(a, R.id.stop_Time, 12, 30);
		assertEquals("08:05:00", field(a, R.id.start_Time).getText().toString());
		a.findViewById(R.id.personalSetDisturb_save).performClick();
		// Saving is asynchronous and the screen finishes only after the server accepts, so the
		// toast and the stored row are checked after this wait.
		waitFor(a::isFinishing);
		assertEquals("免打扰时间已保存", ShadowToast.getTextOfLatestToast());
		assertEquals("08:05:00", user.get("peaceStartTime"));
		assertEquals("12:30:00", user.get("peaceStopTime"));
	}

	@Test
	public void disturbHoursAreChecked() {
		Activity a = disturb();
		// Each row is start, stop and the expected toast: equal times, an empty start, and a start
		// later than the stop (20:00 after 19:00, 12:00 after 08:00).
		String[][] refused = { { "09:00:00", "09:00:00", "开始时间和结束时间不能相同" },
				{ "", "07:00:00", "请输入免打扰开始时间和结束时间" },
				{ "20:00:00", "19:00:00", "开始时间不能大于等于结束时间" },
				{ "12:00:00", "08:00:00", "开始时间不能大于等于结束时间" } };
		for (String[] r : refused) {
			field(a, R.id.start_Time).setText(r[0]);
			field(a, R.id.stop_Time).setText(r[1]);
			a.findViewById(R.id.personalSetDisturb_save).performClick();
			// The toast is read straight after the click, so these checks happen before any
			// request.
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused saves reached the server; the start time is still the loaded one.
		assertEquals("22:00:00", user.get("peaceStartTime"));
		// With the server gone the save must still end its loading state, or this wait never ends.
		backend.stop();
		field(a, R.id.start_Time).setText("23:00:00");
		a.findViewById(R.id.personalSetDisturb_save).performClick();
		waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
	}

	private String page(Class<? extends Activity> screen, int webView) throws Exception {
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("token", QLConstant.token)).setup().get();
		// The shadow WebView only records the URL it was given, so the page is fetched here
		// directly from the backend.
		String url = shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
		assertTrue(url.startsWith(backend.url() + "/personCenter/"));
		assertTrue(url.endsWith("?token=" + QLConstant.token));
		InputStream in = new URL(url).openStream();
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return html;
	}

	@Test
	public void aboutAndCustomerServicePagesLoad() throws Exception {
		assertTrue(page(PersonalAboutActivity.class, R.id.about_webview).contains("<h3>关于我们</h3>"));
		assertTrue(page(PersonalGuestSerivceActivity.class, R.id.concatc_webview).contains("<h3>客服中心</h3>"));
	}

	private Activity invite() {
		Activity a = Robolectric.buildActivity(PersonalInviteActivity.class).setup().get();
		// the SMS button carries what the server sent once its reply is in
		waitFor(() -> {
			a.findViewById(R.id.imageView2).performClick();
			Intent sms = shadowOf(a).getNextStartedActivity();
			return !sms.getStringExtra("sms_body").startsWith("null");
		});
		return a;
	}

	@Test
	public void invitationGoesBySms() {
		Activity a = invite();
		// A fresh click after the wait, so the intent checked is the one that carries the server's
		// text.
		a.findViewById(R.id.imageView2).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getData().toString());
		// The link ends in doctorId=1, the id of the user signed in by setUp.
		assertEquals("王明医生邀请您一起在线为患者提供家庭医生服务，注册即可开通。\n" + backend.url() + "/invite/register.html?doctorId=1",
				sms.getStringExtra("sms_body"));
	}

	@Test
	public void invitationByWeChatNeedsWeChat() {
		Activity a = invite();
		a.findViewById(R.id.imageView3).performClick();
		// With installed false the tap gives a toast and nothing is sent, as the next check
		// confirms.
		assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastReq);
		WXAPIFactory.installed = true;
		a.findViewById(R.id.imageView4).performClick();
		// The request is sent asynchronously; it must go to the timeline scene with the invitation
		// title.
		waitFor(() -> WXAPIFactory.lastReq != null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		assertEquals("邀请您加入家庭医生", WXAPIFactory.lastReq.message.title);
	}
}
