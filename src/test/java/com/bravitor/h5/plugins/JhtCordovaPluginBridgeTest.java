/*
 * Drives each action of the Cordova plugin through BridgeCall, which opens a web screen and runs
 * an action with a JSON array of arguments, then checks the PluginResults it collects, the screens
 * it starts and the state it leaves. Each test starts from a PersonalWebActivity opened after the
 * token is set to "tk", so token reads and the token extra of started screens see that value.
 * Started screens are read from the Robolectric shadow, whose getNextStartedActivity removes each
 * intent it returns, so every check sees only the screen the latest call started.
 */
package com.bravitor.h5.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.bravitor.main.R;
import com.bravitor.main.activity.BookManagerDetailActivity;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.conditionRegimen.conditionRegimenListWebActivity;
import com.bravitor.main.familydoctor.FamilyChatActivity;
import com.bravitor.main.familydoctor.FamilydoctorMedicalRecordDetailsWebActivity;
import com.bravitor.main.familydoctor.FamilydoctorMedicalRecordListWebActivity;
import com.bravitor.main.personalcenter.OffLineBookingWebActivity;
import com.bravitor.main.personalcenter.PersonalServiceSettingActivity;
import com.bravitor.main.servicechat.MedicalRecordDetailsWebActivity;
import com.bravitor.main.servicechat.ServiceChat_chatActivity;
import com.bravitor.main.web.PersonalWebActivity;
import com.bravitor.sqlite.SqliteUtils;

import org.apache.cordova.PluginResult;
import org.canson.QLConstant;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowToast;

/** Each action of the plugin, called as Cordova calls it from the pages. */
@RunWith(RobolectricTestRunner.class)
public class JhtCordovaPluginBridgeTest {
	/**
	 * The screen every action here runs on, unless a test opens its own.
	 */
	private PersonalWebActivity page;

	@Before
	public void openMorePage() throws Exception {
		// Set before the screen opens so getToken and the token extra handed to started screens
		// both read "tk".
		QLConstant.token = "tk";
		page = BridgeCall.open(PersonalWebActivity.class, null);
	}

	@Test
	public void setTokenKeepsItForTheAppAndTheNextStart() throws Exception {
		BridgeCall call = BridgeCall.exec(page, "setToken", "[\"tk-new\"]");
		// A call's results list holds the PluginResults in the order they were sent; the status is
		// compared as the ordinal that getStatus returns.
		assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
		assertEquals("tk-new", QLConstant.token);
		// The new token must also reach the first row of the local userinfo table, which keeps it
		// for the next start.
		assertEquals("tk-new", new SqliteUtils(page).queryAll("userinfo").get(0).get("token"));
	}

	@Test
	public void getTokenGivesTheSignedInToken() throws Exception {
		assertEquals("tk", BridgeCall.exec(page, "getToken", "[]").text());
	}

	@Test
	public void showToastShowsTheTextForTheAskedDuration() throws Exception {
		// The second argument picks the length: 1 gives Toast.LENGTH_LONG here and 0 gives
		// LENGTH_SHORT below.
		BridgeCall call = BridgeCall.exec(page, "showToast", "[\"保存成功\",1]");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
		BridgeCall.exec(page, "showToast", "[\"网络连接失败或服务器异常\",0]");
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	/** The navigation the pages offer: each target with the extras its screen reads, in their types. */
	@Test
	public void gotoPageStartsTheScreenWithItsExtras() throws Exception {
		// Each row is the gotoPage argument, the screen it must start, and a flat list of extra
		// name and value pairs. Types matter: serviceId '3' given as text arrives as the int 3 for
		// the regimen list, serviceId '5' arrives as int 5 for the service chat but stays the
		// string "5" for the record details, and a null value means the extra must read as null.
		Object[][] cases = {
				{ "{pageName:'home'}", MainActivity.class, new Object[] {} },
				{ "{pageName:'BookManagerDetailActivity',orderid:'88'}", BookManagerDetailActivity.class,
						new Object[] { "token", "tk", "orderCode", "88" } },
				{ "{pageName:'FamilyChatActivity',serviceId:3,patientPortraintId:7}", FamilyChatActivity.class,
						new Object[] { "SERVICEID", 3, "patientPortraintId", 7 } },
				{ "{pageName:'FamilydoctorMedicalRecordDetailsWebActivity',SERVICEID:3,title:'张家',userid:'11',patientPortraintId:7}",
						FamilydoctorMedicalRecordDetailsWebActivity.class,
						new Object[] { "SERVICEID", 3, "title", "张家", "userid", "11", "patientPortraintId", 7 } },
				{ "{pageName:'FamilydoctorMedicalRecordListWebActivity',serviceId:3,userid:7,title:'张家'}",
						FamilydoctorMedicalRecordListWebActivity.class, new Object[] { "SERVICEID", 3, "userid", 7, "title", "张家" } },
				{ "{pageName:'conditionRegimenListWebActivity',serviceId:'3',userid:'7',title:'张家'}",
						conditionRegimenListWebActivity.class, new Object[] { "SERVICEID", 3, "userid", 7, "title", "张家" } },
				{ "{pageName:'ServiceChatChatActivity',freeClinic:'0',serviceId:'5',serviceState:'1',name:'李四',userId:'9'}",
						ServiceChat_chatActivity.class, new Object[] { "serviceId", 5, "userId", 9, "serviceState", "1", "sendCase", null } },
				{ "{pageName:'MedicalRecordDetailsWebActivity',freeClinic:'0',serviceId:'5',serviceState:'1',name:'李四',userId:'9',showpage:'1'}",
						MedicalRecordDetailsWebActivity.class, new Object[] { "serviceId", "5", "userId", "9", "showpage", "1", "name", "李四" } } };
		for (Object[] c : cases) {
			BridgeCall call = BridgeCall.exec(page, "gotoPage", "[" + c[0] + "]");
			assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
			// Takes and removes the intent this call started, so the next row cannot see it.
			Intent started = shadowOf(page).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
			Object[] extras = (Object[]) c[2];
			// Steps by two over the name and value pairs; the message names the argument and the
			// extra, to show which row failed.
			for (int i = 0; i < extras.length; i += 2)
				assertEquals(c[0] + " " + extras[i], extras[i + 1], started.getExtras().get((String) extras[i]));
		}
		// An unknown pageName answers with an error result and the text "unknown pageName", and
		// starts no screen.
		BridgeCall call = BridgeCall.exec(page, "gotoPage", "[{pageName:'nowhere'}]");
		assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(0).getStatus());
		assertEquals("unknown pageName", call.text());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	/** Off-Line-Booking.html back to the service settings, and from there into the booking page again. */
	@Test
	public void gotoPageKeepsTheContactsOfTheOfflineBookingPage() throws Exception {
		Intent fromSettings = new Intent(page, OffLineBookingWebActivity.class).putExtra("token", "tk")
				.putExtra("contactPhone", "13900000002").putExtra("contactName", "王医生");
		// The booking screen opened as the settings screen would open it, carrying the token and
		// both contacts.
		OffLineBookingWebActivity booking = BridgeCall.open(OffLineBookingWebActivity.class, fromSettings);
		BridgeCall.exec(booking, "gotoPage", "[{pageName:'PersonalServiceSettingActivity',contactName:'王医生',contactPhone:'13900000002'}]");
		// Built from the intent gotoPage started, so the settings screen receives the contacts
		// given in the arguments.
		Activity settings = Robolectric.buildActivity(PersonalServiceSettingActivity.class, shadowOf(booking).getNextStartedActivity())
				.setup().get();
		// This settings row opens the booking page again; the intent it starts must still carry
		// the contacts.
		settings.findViewById(R.id.self_Layout_set3).performClick();
		booking = BridgeCall.open(OffLineBookingWebActivity.class, shadowOf(settings).getNextStartedActivity());
		// getParams with the page's file name answers with its screen's extras as JSON text.
		JSONObject params = new JSONObject(BridgeCall.exec(booking, "getParams", "[\"Off-Line-Booking.html\"]").text());
		assertEquals("王医生", params.getString("contactName"));
		assertEquals("13900000002", params.getString("contactPhone"));
	}

	/** area2.md §5 S5: the two pages whose file names clash each get their own screen's params by their key. */
	@Test
	public void getParamsAnswersByThePagesKey() throws Exception {
		// Both screens are opened so their extras exist; the reads below run on the first page, so
		// each answer is found by the page key and not by the calling screen.
		BridgeCall.open(FamilydoctorMedicalRecordDetailsWebActivity.class, new Intent().putExtra("SERVICEID", 3)
				.putExtra("title", "张家").putExtra("userid", "11").putExtra("patientPortraintId", 7));
		BridgeCall.open(MedicalRecordDetailsWebActivity.class, new Intent().putExtra("serviceId", "5")
				.putExtra("userId", "9").putExtra("showpage", "0"));
		assertEquals("11", new JSONObject(BridgeCall.exec(page, "getParams", "[\"familydoctor-medical-record-details.html\"]").text())
				.getString("userid"));
		assertEquals("9", new JSONObject(BridgeCall.exec(page, "getParams", "[\"medical-record-details.html\"]").text())
				.getString("userId"));
		// A page with no screen behind it answers with empty text, while the singular getParam is
		// no action at all, so that call is left unhandled.
		assertEquals("", BridgeCall.exec(page, "getParams", "[\"index.html\"]").text());
		assertFalse(BridgeCall.exec(page, "getParam", "[\"index.html\"]").handled);
	}

	@Test
	public void datePickerGivesTheDatePicked() throws Exception {
		// The argument is the dialog's title; no result is sent while the dialog waits for a pick.
		BridgeCall call = BridgeCall.exec(page, "datePicker", "[\"请选择日期\"]");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(call.results.isEmpty());
		// DatePickerDialog months count from zero, so 2 here is March and the plugin answers month
		// 3.
		dialog.updateDate(2024, 2, 5);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the pick reaches the plugin before the result is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, call.results.size());
		JSONObject picked = new JSONObject(call.text());
		assertEquals(2024, picked.getInt("year"));
		assertEquals(3, picked.getInt("month"));
		assertEquals(5, picked.getInt("day"));
	}
}
