/*
 * Tests SelfFragment, the "me" tab, opened by starting MainActivity with TO_USER_CENTER set after
 * sign-in. Setup waits until the profile name shows and keeps the users row with id 1 so tests can
 * check what the fragment wrote. Tests cover the profile fields and the screens its rows open, a
 * sign-in allowed once a day that adds to the score, the do-not-disturb switch with its failure
 * path, and a failed update download that must close its progress dialog. find and next are
 * borrowed from HomeTabsTest.
 */
package com.bravitor.main.fragment;

import static com.bravitor.main.fragment.HomeTabsTest.find;
import static com.bravitor.main.fragment.HomeTabsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.Balance.BalanceActivity;
import com.bravitor.main.R;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.integral.IntegralActivity;
import com.bravitor.main.personalcenter.PersonalDataActivity;
import com.bravitor.main.personalcenter.PersonalGuestSerivceActivity;
import com.bravitor.main.personalcenter.PersonalInviteActivity;
import com.bravitor.main.personalcenter.PersonalServiceSettingActivity;
import com.bravitor.main.personalcenter.PersonalSetDisturbActivity;
import com.bravitor.main.personalcenter.PersonalSettingActivity;
import com.bravitor.main.web.PersonalWebActivity;

import org.canson.QLConstant;
import org.canson.android.widget.UISwitchButton;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab: profile, sign-in, do-not-disturb and the rows that open the personal screens. */
public class SelfFragmentTest extends BackendTest {
	private SelfFragment me;
	private JSONObject user;

	@Before
	public void openMe() {
		signIn();
		// The same map is read after actions to check the writes, such as signDate, score and
		// enablePeace.
		user = backend.find("users", "id", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TO_USER_CENTER", true)).setup().get();
		me = find(main.getWindow().getDecorView(), SelfFragment.class);
		// Waiting for the name ensures the profile has loaded before any test body runs.
		waitFor(() -> "王明".equals(text(R.id.self_name)));
	}

	private String text(int id) {
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	private int background(int id) {
		// Compares backgrounds by the resource they were created from; nosign marks not yet signed
		// in today and sign marks signed in.
		return shadowOf(me.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void profileShowsAndRowsOpenTheirScreens() {
		assertEquals("擅长常见病、慢性病的诊治与家庭健康管理。", text(R.id.self_introduction));
		assertEquals("256.50", text(R.id.balance));
		assertEquals("120", text(R.id.score));
		assertEquals("已认证", text(R.id.approve_state));
		// For a certified doctor the certification row is not clickable.
		assertFalse(me.findViewById(R.id.self_Layout2).isClickable());
		assertEquals(R.drawable.nosign, background(R.id.img_sign));
		assertFalse(((UISwitchButton) me.findViewById(R.id.swtich_distrub)).isChecked());
		waitFor(() -> ((ImageView) me.findViewById(R.id.img_self)).getDrawable() != null);

		me.findViewById(R.id.yue_layout).performClick();
		// Built from the started intent, the wallet screen must show the same balance as the tab.
		BalanceActivity wallet = Robolectric.buildActivity(BalanceActivity.class, next(BalanceActivity.class)).setup().get();
		assertEquals("256.50", ((TextView) wallet.findViewById(R.id.balance_money)).getText().toString());
		me.findViewById(R.id.jifen_layout).performClick();
		assertEquals("120", next(IntegralActivity.class).getStringExtra("score"));
		me.findViewById(R.id.user_info).performClick();
		assertEquals("1", next(PersonalDataActivity.class).getStringExtra("senioritystatus"));
		me.findViewById(R.id.self_Layout6).performClick();
		assertEquals("13800000001", next(PersonalServiceSettingActivity.class).getStringExtra("contactPhone"));
		me.findViewById(R.id.self_Layout4).performClick();
		assertEquals("13800000001", next(PersonalSettingActivity.class).getStringExtra("phone"));
		me.findViewById(R.id.self_Layout3).performClick();
		next(PersonalInviteActivity.class);
		me.findViewById(R.id.self_Layout5).performClick();
		next(PersonalGuestSerivceActivity.class);
		me.findViewById(R.id.textViewMore).performClick();
		next(PersonalWebActivity.class);
	}

	@Test
	public void signInOnceADay() {
		me.findViewById(R.id.img_sign).performClick();
		// Signing in raises the score from 120 to 125 and stores today's ISO date as signDate. A
		// second tap the same day only toasts, and the stored score stays the string "125".
		waitFor(() -> "125".equals(text(R.id.score)));
		assertEquals(java.time.LocalDate.now().toString(), user.get("signDate"));
		assertEquals(R.drawable.sign, background(R.id.img_sign));
		me.findViewById(R.id.img_sign).performClick();
		assertEquals("你今天已经签过到了,明天再来吧", ShadowToast.getTextOfLatestToast());
		assertEquals("125", user.get("score"));
	}

	@Test
	public void signInFailsWithoutTheServer() {
		backend.stop();
		me.findViewById(R.id.img_sign).performClick();
		waitFor(() -> "网络连接失败或服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		// A failed sign-in leaves the not-signed background.
		assertEquals(R.drawable.nosign, background(R.id.img_sign));
	}

	@Test
	public void doNotDisturbSwitchesOnAndOff() {
		UISwitchButton peace = (UISwitchButton) me.findViewById(R.id.swtich_distrub);
		// With the switch off, the settings row starts nothing. Turning it on starts
		// PersonalSetDisturbActivity with the session token, and after that the row opens it too.
		me.findViewById(R.id.relativeLayout3).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		peace.performClick();
		waitFor(() -> "免打扰已开启".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Boolean.TRUE, user.get("enablePeace"));
		assertEquals(QLConstant.token, next(PersonalSetDisturbActivity.class).getStringExtra("token"));
		me.findViewById(R.id.relativeLayout3).performClick();
		next(PersonalSetDisturbActivity.class);
		peace.performClick();
		waitFor(() -> "免打扰已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Boolean.FALSE, user.get("enablePeace"));

		// The switch was off before this tap; after the failed request the toast is shown and the
		// switch is expected checked.
		backend.stop();
		peace.performClick();
		waitFor(() -> "当前没有网络连接，设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(peace.isChecked());
	}

	/** A new version whose download fails (no storage card here) closes its progress dialog too. */
	@Test
	public void failedUpdateDownloadClosesItsProgress() {
		// Confirming the dialog starts the download and shows a ProgressDialog. Once the failure
		// toast appears, that dialog must no longer be showing.
		SelfFragment.mhandler.sendEmptyMessage(0x007B);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}
}
