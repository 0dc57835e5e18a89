/*
 * Starts each Cordova web screen with the extras its caller passes and checks three things: the
 * asset URL the WebView last loaded, that the page source asks the bridge through jht.params under
 * the expected name, and that the bridge's getParams answer for that name matches the expected
 * params. page performs all three checks for one screen. url reads the loaded address from the
 * WebView shadow, asset reads a bundled file as UTF-8, and map turns JSON into a map so that key
 * order does not matter. signedIn sets QLConstant.token before each test.
 */
package com.bravitor.main.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bravitor.h5.plugins.BridgeCall;
import com.bravitor.h5.plugins.JhtCordovaPluginBridge;
import com.bravitor.main.activity.BookManagerHistoryListWebActivity;
import com.bravitor.main.conditionRegimen.conditionRegimenListWebActivity;
import com.bravitor.main.familydoctor.FamilydoctorMedicalRecordDetailsWebActivity;
import com.bravitor.main.familydoctor.FamilydoctorMedicalRecordListWebActivity;
import com.bravitor.main.familydoctor.FamilydoctorconditionRegimenDetailWebActivity;
import com.bravitor.main.personalcenter.OffLineBookingWebActivity;
import com.bravitor.main.servicechat.ChatDoctorconditionRegimenDetailWebActivity;
import com.bravitor.main.servicechat.MedicalRecordDetailsWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cordova.CordovaActivity;
import org.canson.QLConstant;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each web screen, started with the extras its caller gives: the page it loads (shipped in
 * assets/www), the name that page asks the bridge for its params by, and the params it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * The Robolectric application, whose assets hold the www pages and to which each intent is
	 * addressed.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void signedIn() {
		QLConstant.token = "tk";
	}

	/** SelfFragment's "more": the launch page of config.xml, with the plugin registered for it. */
	@Test
	public void morePage() throws Exception {
		// PersonalWebActivity is opened with an empty intent and loads the launch page.
		PersonalWebActivity a = BridgeCall.open(PersonalWebActivity.class, new Intent());
		assertEquals("file:///android_asset/www/index.html", url(a));
		// The plugin must be registered under the name JhtCordovaPluginBridge, and that name must
		// resolve to the bridge class.
		assertTrue(BridgeCall.appView(a).getPluginManager().getPlugin("JhtCordovaPluginBridge") instanceof JhtCordovaPluginBridge);
		String html = asset("www/index.html");
		// Each target must appear in the page source as, e.g., pageName: 'home'.
		for (String target : new String[] { "home", "ServiceChatActivity", "FamilyDoctorActivity", "PersonalServiceSettingActivity" })
			assertTrue(target, html.contains("pageName: '" + target + "'"));
	}

	/** PersonalServiceSettingActivity's third row. */
	@Test
	public void offLineBooking() throws Exception {
		page(OffLineBookingWebActivity.class, new Intent().putExtra("token", "tk").putExtra("contactPhone", "13900000002")
				.putExtra("contactName", "王医生"), "www/personalCenter/OffLineBooking/Off-Line-Booking.html",
				"Off-Line-Booking.html", "{contactName:'王医生',contactPhone:'13900000002',token:'tk'}");
	}

	/** FamilyChatActivity's 调理方案 tab. */
	@Test
	public void familyConditionRegimenList() throws Exception {
		// No token extra is given here, so 'tk' is expected to come from QLConstant.token.
		// SERVICEID 3 comes back as serviceId:3, and it stays a number, not '3'.
		page(conditionRegimenListWebActivity.class, new Intent().putExtra("title", "张家").putExtra("SERVICEID", 3).putExtra("userid", 7),
				"www/familydoctor/conditionRegimenList/conditionRegimen-list.html", "conditionRegimen-list.html",
				"{serviceId:3,title:'张家',userid:7,token:'tk'}");
	}

	/** BookManagerDetailActivity's seehistory: the values also go in the URL. */
	@Test
	public void diagnosisHistory() throws Exception {
		// The name the page asks by is not its file name.
		String url = page(BookManagerHistoryListWebActivity.class, new Intent().putExtra("userId", "9").putExtra("orderid", "88")
				.putExtra("token", "tk"), "www/orderManger/diagnosisHistory/Diagnosis-History-lists.html",
				"ordermanger-Diagnosis-History-list.html", "{userId:'9',orderid:'88',token:'tk'}");
		// Each value is repeated in the query with a my prefix, followed by a time parameter; page
		// only checks with startsWith, so this query is allowed.
		assertTrue(url, url.contains("?myuserId=9&myorderid=88&mytoken=tk&time="));
	}

	/** FamilyChatActivity's 健康档案 tab. */
	@Test
	public void familyMedicalRecordList() throws Exception {
		page(FamilydoctorMedicalRecordListWebActivity.class, new Intent().putExtra("title", "张家").putExtra("SERVICEID", 3)
				.putExtra("userid", 7), "www/familydoctor/medicalRecordList/medicalRecord-list.html", "medicalRecord-list.html",
				"{serviceId:3,title:'张家',userid:7,token:'tk'}");
	}

	/** A 健康档案 card in the family chat; its page shares its file name with a consultation page. */
	@Test
	public void familyMedicalRecordDetails() throws Exception {
		// The consultation screen has a page with the same file name, so this page asks by a
		// prefixed name. userid stays the string '11' because it was put as a String.
		page(FamilydoctorMedicalRecordDetailsWebActivity.class, new Intent().putExtra("title", "张家").putExtra("SERVICEID", 3)
				.putExtra("patientPortraintId", 7).putExtra("userid", "11"), "www/familydoctor/medicalRecord/medical-record-details.html",
				"familydoctor-medical-record-details.html", "{serviceId:3,title:'张家',userid:'11',patientPortraintId:7,token:'tk'}");
	}

	/** A 调理方案 card in the family chat. */
	@Test
	public void familyConditionRegimenDetail() throws Exception {
		// Here serviceId is read from an extra whose name is already lower case.
		page(FamilydoctorconditionRegimenDetailWebActivity.class, new Intent().putExtra("title", "调理方案").putExtra("serviceId", 3)
				.putExtra("userid", 7).putExtra("medicalRecordId", "57"),
				"www/familydoctor/conditionRegimenDetail/condition-regimen-detail.html", "condition-regimen-detail.html",
				"{medicalRecordId:'57',serviceId:3,title:'调理方案',userid:7,token:'tk'}");
	}

	/** ServiceChat_chatActivity's two tabs: 病历 (showpage 0) and 调理方案 (showpage 1). */
	@Test
	public void consultationMedicalRecordAndRegimen() throws Exception {
		// The extras both tabs share; new Intent(tab) copies them, so each call adds only its own
		// showpage.
		Intent tab = new Intent().putExtra("serviceId", "5").putExtra("freeClinic", "0").putExtra("serviceState", "1")
				.putExtra("userId", "9").putExtra("name", "李四");
		String params = "{serviceId:'5',freeClinic:'0',serviceState:'1',userId:'9',name:'李四',token:'tk'}";
		// showpage is a String extra: "0" loads the record page and "1" loads the regimen page,
		// and both get the same params, which leave showpage out.
		page(MedicalRecordDetailsWebActivity.class, new Intent(tab).putExtra("showpage", "0"),
				"www/servicechat/medicalRecord/medical-record-details.html", "medical-record-details.html", params);
		page(MedicalRecordDetailsWebActivity.class, new Intent(tab).putExtra("showpage", "1"),
				"www/servicechat/conditionRegimen/condition-regimen-chat.html", "condition-regimen-chat.html", params);
	}

	/** A 调理方案 card in the consultation chat; its page shares its file name with the family one. */
	@Test
	public void consultationRegimenDetail() throws Exception {
		// myserviceId comes back as serviceId, and the page asks by a name that differs from its
		// file name.
		page(ChatDoctorconditionRegimenDetailWebActivity.class, new Intent().putExtra("medicalRecordId", "57").putExtra("myserviceId", "5")
				.putExtra("freeClinic", "0").putExtra("serviceState", "1").putExtra("userId", "9").putExtra("name", "李四"),
				"www/servicechat/conditionRegimenDetail/condition-regimen-detail.html", "condition-regimen-chat-detail.html",
				"{medicalRecordId:'57',serviceId:'5',freeClinic:'0',serviceState:'1',userId:'9',name:'李四',token:'tk'}");
	}

	/** Opens the screen; checks the page it loads, the name the page asks by and the params it gets. */
	private String page(Class<? extends CordovaActivity> type, Intent extras, String file, String pageName, String params)
			throws Exception {
		// setClass addresses the extras to the screen under test before BridgeCall.open starts it.
		CordovaActivity a = BridgeCall.open(type, extras.setClass(app, type));
		String url = url(a);
		// startsWith rather than equals, because a screen may add a query to the address.
		assertTrue(url, url.startsWith("file:///android_asset/" + file));
		// The page itself must call jht.params with this name, or the params checked next would
		// never be requested.
		assertTrue(pageName, asset(file).contains("jht.params('" + pageName + "'"));
		// getParams gets a one-element JSON array holding the name, and both sides become maps
		// before they are compared.
		assertEquals(map(params), map(BridgeCall.exec(a, "getParams", "[\"" + pageName + "\"]").text()));
		return url;
	}

	private static String url(CordovaActivity a) throws Exception {
		// The WebView shadow keeps the last URL passed to loadUrl.
		return shadowOf((WebView) BridgeCall.appView(a).getView()).getLastLoadedUrl();
	}

	private String asset(String file) throws Exception {
		InputStream in = app.getAssets().open(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		// The whole byte array is decoded at once, so a multi-byte UTF-8 character is never split
		// at a buffer edge.
		return out.toString("UTF-8");
	}

	private static Map<String, Object> map(String json) throws Exception {
		// JSONObject accepts the relaxed form with unquoted keys and single quotes, so
		// {serviceId:3} parses like {"serviceId":3}.
		JSONObject o = new JSONObject(json);
		// Map equality ignores order, and the TreeMap keeps keys sorted, so a failure message
		// lists both maps in the same order; an Integer 3 and the String '3' still differ.
		Map<String, Object> m = new TreeMap<String, Object>();
		for (Iterator<String> i = o.keys(); i.hasNext();) {
			String k = i.next();
			m.put(k, o.get(k));
		}
		return m;
	}
}
