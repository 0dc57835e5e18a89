/*
 * Runs the start, login, registration and password reset screens against the backend and the local
 * userinfo table. Each screen is built through setup, and the screen it starts is taken with
 * nextStarted, which waits for it and then removes it; that intent builds the next screen, so
 * extras pass along as in the app. clickAndWaitToast clears the toast record before clicking, so
 * it waits for the toast this click shows. splash opens the start screen and advances the main
 * looper three seconds to let its delayed move happen.
 */
package com.bravitor.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;
import com.bravitor.main.fragment.HomeTabsTest;
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.main.fragment.SelfFragment;
import com.bravitor.sqlite.SqliteUtils;

import java.time.Duration;
import java.util.Map;

import org.canson.QLConstant;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, login, registration and password reset, run from their screens. */
public class AccountJobsTest extends BackendTest {

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static Intent nextStarted(Activity a) {
		// Peeks first so the wait does not consume the intent, then takes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void clickAndWaitToast(Activity a, int id, String toast) {
		// Without the reset, a toast with the same text from an earlier step would end the wait at
		// once.
		ShadowToast.reset();
		click(a, id);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Map<String, Object> userinfo() {
		// The first row of the local userinfo table, which holds the first-start flag, the token
		// and the auto-login flag.
		return new SqliteUtils(RuntimeEnvironment.getApplication()).queryAll("userinfo").get(0);
	}

	private static void setUserinfo(String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		new SqliteUtils(RuntimeEnvironment.getApplication()).update("userinfo", cv, "id=?", new String[] { "1" });
	}

	private Activity splash() {
		StartActivity start = open(StartActivity.class);
		// Moves the main looper three seconds on so the start screen's delayed navigation has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return start;
	}

	/** Logs in through the login screen and returns what it started. */
	private Intent login(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_phoneNum, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_button);
		return nextStarted(login);
	}

	@Test
	public void firstStartShowsTheGuideThenLogin() {
		Intent guide = nextStarted(splash());
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The first start stores "1" as the first flag, and a later start with that flag skips the
		// guide.
		assertEquals("1", userinfo().get("first"));
		GuideActivity g = open(GuideActivity.class, guide);
		click(g, R.id.guide_start);
		assertEquals(LoginActivity.class.getName(), nextStarted(g).getComponent().getClassName());
	}

	@Test
	public void laterStartWithoutAutomaticLoginOpensLogin() {
		setUserinfo("first", "1");
		assertEquals(LoginActivity.class.getName(), nextStarted(splash()).getComponent().getClassName());
	}

	@Test
	public void savedCredentialsLogInAutomatically() {
		// signIn leaves saved credentials, so the start screen goes straight to the main screen.
		signIn();
		assertEquals(MainActivity.class.getName(), nextStarted(splash()).getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyFieldsUnknownPhoneWrongPasswordAndNoServer() {
		LoginActivity login = open(LoginActivity.class);
		// Checked in order: empty fields, unknown phone, wrong password for a known phone, then no
		// server; each failure hides the loading view and starts nothing.
		clickAndWaitToast(login, R.id.login_button, "用户名或者密码不能为空");
		type(login, R.id.login_phoneNum, "13999999999");
		type(login, R.id.login_password, "123456");
		clickAndWaitToast(login, R.id.login_button, "用户名不存在");
		type(login, R.id.login_phoneNum, "13800000001");
		type(login, R.id.login_password, "654321");
		clickAndWaitToast(login, R.id.login_button, "密码错误");
		assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
		backend.stop();
		clickAndWaitToast(login, R.id.login_button, "网络连接失败或服务器异常");
		assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordOpensMainAndSavesTheToken() {
		// Cleared first so the match below shows the login itself set the token.
		QLConstant.token = "";
		assertEquals(MainActivity.class.getName(), login("13800000001", "123456").getComponent().getClassName());
		String token = (String) backend.find("users", "id", 1).get("token");
		assertEquals(token, QLConstant.token);
		assertEquals(token, userinfo().get("token"));
		assertEquals("true", userinfo().get("auto"));
	}

	@Test
	public void registrationThenLoginWithTheNewAccount() {
		RegActivity reg = open(RegActivity.class);
		type(reg, R.id.reg_phoneNum, "13700000007");
		clickAndWaitToast(reg, R.id.reg_getcheckNum, "验证码已发送");
		// The code the backend sent this phone with type "1"; the wrong code is picked so it can
		// never equal the real one.
		String code = backend.smsCode("13700000007", "1");
		type(reg, R.id.reg_checkNum, code.equals("000000") ? "111111" : "000000");
		clickAndWaitToast(reg, R.id.reg_next, "验证码错误");
		type(reg, R.id.reg_checkNum, code);
		click(reg, R.id.reg_next);
		Intent step2 = nextStarted(reg);
		// The checked code is handed to the second step as the checkNum extra.
		assertEquals(code, step2.getStringExtra("checkNum"));

		Reg2Activity reg2 = open(Reg2Activity.class, step2);
		clickAndWaitToast(reg2, R.id.reg2_complete, "密码不能为空");
		type(reg2, R.id.reg2_loginpw, "abcdef");
		type(reg2, R.id.reg2_loginpw_ensure, "abcdeg");
		clickAndWaitToast(reg2, R.id.reg2_complete, "两次输入的密码不一致");
		type(reg2, R.id.reg2_loginpw, "abc");
		type(reg2, R.id.reg2_loginpw_ensure, "abc");
		// Passwords shorter than six characters are refused once the two entries match.
		clickAndWaitToast(reg2, R.id.reg2_complete, "密码至少由6位数组成");
		type(reg2, R.id.reg2_loginpw, "abcdef");
		type(reg2, R.id.reg2_loginpw_ensure, "abcdef");
		click(reg2, R.id.reg2_complete);
		Intent guide = nextStarted(reg2);
		assertEquals(SettingGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The settings guide receives the new account's token as the server stored it.
		assertEquals(backend.find("users", "phone", "13700000007").get("token"), guide.getStringExtra("token"));

		assertEquals(MainActivity.class.getName(), login("13700000007", "abcdef").getComponent().getClassName());
	}

	/** A doctor registered here sees no badges, signs in once and has the home page's approval state on "me". */
	@Test
	public void aNewDoctorHasNoBadgesAndSignsInOnce() {
		RegActivity reg = open(RegActivity.class);
		type(reg, R.id.reg_phoneNum, "13700000008");
		clickAndWaitToast(reg, R.id.reg_getcheckNum, "验证码已发送");
		type(reg, R.id.reg_checkNum, backend.smsCode("13700000008", "1"));
		click(reg, R.id.reg_next);
		Reg2Activity reg2 = open(Reg2Activity.class, nextStarted(reg));
		type(reg2, R.id.reg2_loginpw, "abcdef");
		type(reg2, R.id.reg2_loginpw_ensure, "abcdef");
		click(reg2, R.id.reg2_complete);
		SettingGuideActivity guide = open(SettingGuideActivity.class, nextStarted(reg2));
		click(guide, R.id.settingguide_main);
		View screen = open(MainActivity.class, nextStarted(guide)).getWindow().getDecorView();
		// HomeTabsTest.find locates each tab's view inside the main screen.
		MainFragment home = HomeTabsTest.find(screen, MainFragment.class);
		SelfFragment me = HomeTabsTest.find(screen, SelfFragment.class);
		// Waits for both the home header and the me tab to load before the badges are checked.
		waitFor(() -> "[尚未认证]".equals(text(home, R.id.user_call_type)) && "0".equals(text(me, R.id.score)));
		for (int badge : new int[] { R.id.pic_num, R.id.home_num, R.id.book_num })
			assertEquals(View.GONE, home.findViewById(badge).getVisibility());
		assertEquals("马上认证", text(me, R.id.approve_state));

		// The first sign-in of the day raises the score to 5; a second is refused with a toast.
		me.findViewById(R.id.img_sign).performClick();
		waitFor(() -> "5".equals(text(me, R.id.score)));
		me.findViewById(R.id.img_sign).performClick();
		assertEquals("你今天已经签过到了,明天再来吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void codeCheckAndRegistrationSayWhenTheServerIsGone() {
		backend.stop();
		RegActivity reg = open(RegActivity.class);
		type(reg, R.id.reg_phoneNum, "13700000007");
		type(reg, R.id.reg_checkNum, "123456");
		clickAndWaitToast(reg, R.id.reg_next, "网络连接失败或服务器异常");
		// The second step is opened directly with its extras, since the first step cannot move on
		// without the server.
		Reg2Activity reg2 = open(Reg2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Reg2Activity.class)
				.putExtra("phoneNum", "13700000007").putExtra("checkNum", "123456"));
		type(reg2, R.id.reg2_loginpw, "abcdef");
		type(reg2, R.id.reg2_loginpw_ensure, "abcdef");
		clickAndWaitToast(reg2, R.id.reg2_complete, "网络连接失败或服务器异常");
	}

	@Test
	public void forgottenPasswordIsResetThenLogsIn() {
		ForgetpwActivity forget = open(ForgetpwActivity.class);
		type(forget, R.id.forgetpw_phoneNum, "13800000001");
		clickAndWaitToast(forget, R.id.forgetpw_getcheckNum, "验证码已发送");
		// Password reset codes are sent with type "2".
		type(forget, R.id.forgetpw_checkNum, backend.smsCode("13800000001", "2"));
		click(forget, R.id.forgetpw_next);
		Forgetpw2Activity forget2 = open(Forgetpw2Activity.class, nextStarted(forget));
		type(forget2, R.id.forgetpw2_pw, "newpass1");
		type(forget2, R.id.forgetpw2_pw2, "newpass1");
		click(forget2, R.id.forgetpw2_complete);
		// A successful reset opens the main screen directly; logging in again proves the new
		// password took.
		assertEquals(MainActivity.class.getName(), nextStarted(forget2).getComponent().getClassName());

		assertEquals(MainActivity.class.getName(), login("13800000001", "newpass1").getComponent().getClassName());
	}
}
