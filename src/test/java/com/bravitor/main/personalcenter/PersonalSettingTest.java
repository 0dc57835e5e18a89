/*
 * Tests for the settings screen and the screens it opens: logging out, changing the bound phone,
 * changing the password and sending feedback. setUp signs in, keeps user row 1, fixes the
 * QLConstant version statics so the version label is known, and opens the settings screen with a
 * phone extra. Sub-screens are built from the intent the settings screen started, so they get the
 * same extras, and a phone change result is handed back through receiveResult. Logins and password
 * changes are proved by driving the real login screen through logIn, so a change counts only if
 * the next sign-in accepts or refuses it.
 */
package com.bravitor.main.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;
import com.bravitor.main.activity.LoginActivity;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.sqlite.SqliteUtils;

import java.util.Map;

import org.canson.QLConstant;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: logout, changing the bound phone and the password, feedback. */
public class PersonalSettingTest extends BackendTest {
	private JSONObject user;
	private PersonalSettingActivity settings;

	@Before
	public void setUp() {
		signIn();
		user = backend.find("users", "id", 1);
		// latest_edition false and client_version "1.0" give the label "当前版本 1.0" checked in the
		// logout test.
		QLConstant.latest_edition = false;
		QLConstant.client_version = "1.0";
		// The phone extra is the number the screen shows until a change result replaces it.
		settings = Robolectric.buildActivity(PersonalSettingActivity.class,
				new Intent().putExtra("phone", "13800000001")).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String started(Activity a) {
		// getNextStartedActivity gives null when nothing was started, so this throws a
		// NullPointerException in that case rather than returning a name.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Signs in through the login screen as the user would; true if it went on to the main screen. */
	private boolean logIn(String phone, String password) {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.login_phoneNum, phone);
		type(l, R.id.login_password, password);
		// Cleared so the wait below ends only on this attempt's toast; an earlier toast would end
		// it at once.
		ShadowToast.reset();
		click(l, R.id.login_button);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Both must hold: the login screen finishing and MainActivity being started. A wrong
		// password leaves the screen open and gives false.
		return l.isFinishing() && MainActivity.class.getName().equals(started(l));
	}

	@Test
	public void logoutForgetsPasswordAndTokenAndLoginDoesNotSignInAgain() {
		assertEquals("13800000001", text(settings, R.id.personalSetting_phone));
		assertEquals("当前版本 1.0", text(settings, R.id.personalSetting_version));
		click(settings, R.id.personalSetting_quit);
		// The quit button only opens a confirm dialog; its ensure button does the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default passed is true, so false here means the intent set autoLogin to false
		// explicitly.
		assertFalse(login.getBooleanExtra("autoLogin", true));
		// FLAG_ACTIVITY_CLEAR_TASK drops the existing task, so going back cannot return to the
		// signed-in screens.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", QLConstant.token);
		// First row of the local SQLite userinfo table; password and token must be blanked and
		// auto stored as the string "false".
		Map<String, Object> row = new SqliteUtils(RuntimeEnvironment.getApplication()).queryAll("userinfo").get(0);
		assertEquals("", row.get("password"));
		assertEquals("", row.get("token"));
		assertEquals("false", row.get("auto"));
		// Built from the logout intent: the phone is kept, the password is empty and nothing is
		// started, so no automatic sign-in follows.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals("13800000001", text(l, R.id.login_phoneNum));
		assertEquals("", text(l, R.id.login_password));
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void changedPhoneIsShownUsedForTheNextChangeAndLogsIn() {
		click(settings, R.id.personalSetting_phone_layout);
		// Taken as a for-result start so the change screen's result can be fed back to settings
		// further down.
		ShadowActivity.IntentForResult change = shadowOf(settings).getNextStartedActivityForResult();
		PersonalChangePhoneActivity c = Robolectric.buildActivity(PersonalChangePhoneActivity.class, change.intent).setup().get();
		type(c, R.id.changPhone_password, "123456");
		click(c, R.id.changPhone_next);
		// The second step, asking for the new number, appears only after the server accepts the
		// password.
		waitFor(() -> c.findViewById(R.id.changePhone_layou2).getVisibility() == View.VISIBLE);
		type(c, R.id.changPhone2_phone, "13900000009");
		click(c, R.id.changePhone_getcheckNum);
		// The code is sent by the server asynchronously; the test reads back the one the backend
		// issued for the new number.
		waitFor(() -> backend.smsCode("13900000009", "1") != null);
		type(c, R.id.changePhone2_checknum, backend.smsCode("13900000009", "1"));
		click(c, R.id.changPhone2_ok);
		waitFor(c::isFinishing);
		assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PersonalChangePhoneOkActivity.class.getName(), started(c));
		// Delivering the result is what makes settings show the new number and pass it on to the
		// password screen.
		shadowOf(settings).receiveResult(change.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("13900000009", text(settings, R.id.personalSetting_phone));
		click(settings, R.id.personalSetting_password_layout);
		assertEquals("13900000009", shadowOf(settings).getNextStartedActivity().getStringExtra("phone"));
		assertTrue(logIn("13900000009", "123456"));
		// Signing in with the new number and the unchanged password must store the user's own
		// token.
		assertEquals(user.get("token"), QLConstant.token);
	}

	@Test
	public void changePhoneRefusesMissingOrWrongInput() {
		click(settings, R.id.personalSetting_phone_layout);
		PersonalChangePhoneActivity c = Robolectric.buildActivity(PersonalChangePhoneActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		click(c, R.id.changPhone_next);
		// An empty password is refused locally, so the toast is there at once.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(c, R.id.changPhone_password, "111111");
		click(c, R.id.changPhone_next);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong password is refused by the server, and the first step stays on screen.
		assertEquals(View.VISIBLE, c.findViewById(R.id.changePhone_layou1).getVisibility());
		click(c, R.id.changePhone_getcheckNum);
		// Asking for a code while the new-number field is empty is refused before any request.
		assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
		type(c, R.id.changPhone_password, "123456");
		type(c, R.id.changPhone2_phone, "13900000009");
		type(c, R.id.changePhone2_checknum, "000000");
		click(c, R.id.changPhone2_ok);
		// A wrong code is refused by the server; the screen stays open and the stored phone is
		// unchanged.
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
		assertEquals("13800000001", user.get("phone"));
	}

	@Test
	public void changedPasswordLogsIn() {
		click(settings, R.id.personalSetting_password_layout);
		Activity p = Robolectric.buildActivity(PersonalChangePwActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		type(p, R.id.changePw2_oldpw, "123456");
		type(p, R.id.changePw2_newpw, "654321");
		type(p, R.id.changePw2_newpw2, "654321");
		click(p, R.id.changPw2_next);
		waitFor(p::isFinishing);
		assertEquals(PersonalChangePwOkActivity.class.getName(), started(p));
		// The old password must now fail with the server's wrong-password toast while the new one
		// signs in.
		assertFalse(logIn("13800000001", "123456"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn("13800000001", "654321"));
	}

	@Test
	public void changePasswordRefusesMissingMismatchedOrWrongPasswords() {
		// Built directly with a phone extra, as the settings screen would pass it.
		Activity p = Robolectric.buildActivity(PersonalChangePwActivity.class,
				new Intent().putExtra("phone", "13800000001")).setup().get();
		click(p, R.id.changPw2_next);
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		type(p, R.id.changePw2_oldpw, "000000");
		type(p, R.id.changePw2_newpw, "654321");
		// The two new passwords differ, which is caught locally before the old password is
		// checked.
		type(p, R.id.changePw2_newpw2, "654320");
		click(p, R.id.changPw2_next);
		assertEquals("输入的密码必须一致", ShadowToast.getTextOfLatestToast());
		type(p, R.id.changePw2_newpw2, "654321");
		click(p, R.id.changPw2_next);
		// With matching new passwords the wrong old one goes to the server, which refuses it and
		// keeps the screen open.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());
	}

	@Test
	public void feedbackIsRefusedEmptyAndStoredWhenSent() {
		click(settings, R.id.personalSetting_idea_layout);
		Activity i = Robolectric.buildActivity(PersonalIdeaActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		click(i, R.id.personal_idea_button);
		assertEquals("请输入你的建议", ShadowToast.getTextOfLatestToast());
		type(i, R.id.personal_idea_content, "希望增加夜间提醒");
		click(i, R.id.personal_idea_button);
		// The success dialog appears only after the server has answered.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		JSONObject stored = (JSONObject) backend.table("personal", "feedback").get(0);
		assertEquals("希望增加夜间提醒", stored.get("suggestion"));
		// doctorId is the signed-in user's id 1, stored as a Long.
		assertEquals(1L, stored.get("doctorId"));
		// Only the dialog's back button closes the feedback screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.idea_back).performClick();
		assertTrue(i.isFinishing());
	}

	@Test
	public void feedbackWithoutServerShowsTheNetworkFailure() {
		Activity i = Robolectric.buildActivity(PersonalIdeaActivity.class).setup().get();
		// Stopped after the screen is built, so the failure is met by the send itself.
		backend.stop();
		type(i, R.id.personal_idea_content, "希望增加夜间提醒");
		click(i, R.id.personal_idea_button);
		waitFor(() -> "网络连接失败或服务器异常".equals(ShadowToast.getTextOfLatestToast()));
	}
}
