/*
 * Covers the consultation conversation screen against the test backend. It checks loading, polling
 * for the patient's replies, sending text and invitations, copying, ended services and the pages
 * opened from the chat. open() starts the chat as the list row would, or with no state, and waits
 * for the loading view to go GONE. Time is driven by hand: later() advances the main looper's
 * clock, and await() advances 100 ms per check. patientSays() writes a patient message straight
 * into the backend's table for the next poll to fetch. last() reads the newest stored message to
 * show what the chat sent.
 */
package com.bravitor.main.servicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.h5.plugins.BridgeCall;
import com.bravitor.main.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.canson.QLConstant;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The consultation conversation (ServiceChat_chatActivity) against /serviceChat/*. */
public class ServiceChatTest extends BackendTest {
	private ActivityController<ServiceChat_chatActivity> controller;
	private ServiceChat_chatActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		signIn();
	}

	/** Opens the chat as the list row does (a null state as the push does) and waits for the load. */
	private void open(int serviceId, String state) {
		// With a null state, serviceState is left out, so the chat must learn the state from the
		// server.
		Intent intent = new Intent().putExtra("token", QLConstant.token).putExtra("serviceId", serviceId);
		if (state != null)
			intent.putExtra("serviceState", state);
		controller = Robolectric.buildActivity(ServiceChat_chatActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.servicechat_chat_listview);
		waitFor(() -> activity.findViewById(R.id.servicechat_chat_loading).getVisibility() == View.GONE);
	}

	private View row(int i, View recycled) {
		// Passing a recycled view lets tests check that rebinding clears what the previous row
		// set.
		return list.getAdapter().getView(i, recycled, list);
	}

	private String text(int i, int id) {
		return ((TextView) row(i, null).findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits with the clock running (100 ms a step), for the delayed sends. */
	private static void await(BooleanSupplier condition) {
		waitFor(() -> {
			later(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private JSONArray messages() {
		return backend.table("serviceChat", "messages");
	}

	private JSONObject last() {
		// Reads the backend table, not the list, so it shows what the server received.
		return (JSONObject) messages().get(messages().size() - 1);
	}

	/** Lets the clock run: the sends wait 500 ms, the poll 15 s. */
	private static void later(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	@SuppressWarnings("unchecked")
	private void patientSays(String text) {
		JSONObject m = new JSONObject();
		// Ids start at 100 plus the table size, so each added message gets a new id.
		m.put("id", 100L + messages().size());
		m.put("serviceId", 1);
		m.put("doctor", false);
		// type 1 with picId 0 marks a text message; picture messages in these tests use type 2.
		m.put("type", 1);
		m.put("picId", 0);
		m.put("content", text);
		messages().add(m);
	}

	@Test
	public void conversationLoadsAndPollsForThePatientsMessages() {
		open(1, "2");
		assertEquals("李娜", ((TextView) activity.findViewById(R.id.servicechat_title)).getText().toString());
		assertEquals(5, list.getCount());
		assertEquals("医生您好，我最近总是失眠。", text(0, R.id.chatleft_comemsg));
		assertEquals("您好，失眠有多久了？", text(1, R.id.chatright_comemsg));
		assertEquals(View.VISIBLE, row(2, null).findViewById(R.id.left_comemsg_pic_layout).getVisibility());
		assertEquals("已发送", text(3, R.id.info_title));
		assertEquals("失眠调理方案", text(4, R.id.minfo_title));
		// Opening the chat clears the service's unread count on the server.
		assertEquals("0", backend.find(backend.table("serviceChat", "services"), "serviceId", 1).get("serivcechatNoReader"));
		// The ended-service bar stays hidden for an active service.
		assertEquals(View.GONE, activity.findViewById(R.id.passtime_layout).getVisibility());

		patientSays("晚上十二点以后才睡得着。");
		// Advancing one poll interval lets the new message be fetched.
		later(Duration.ofSeconds(15));
		waitFor(() -> list.getCount() == 6);
		assertEquals("晚上十二点以后才睡得着。", text(5, R.id.chatleft_comemsg));
	}

	@Test
	public void aClosedChatStopsPolling() {
		open(1, "2");
		// The chat is destroyed before the message arrives; 30 s covers two poll intervals.
		controller.pause().stop().destroy();
		patientSays("晚上十二点以后才睡得着。");
		JSONObject service = backend.find(backend.table("serviceChat", "services"), "serviceId", 1);
		service.put("serivcechatNoReader", "1");
		later(Duration.ofSeconds(30));
		// A poll that still ran would clear the unread count. The test waits up to one real second
		// for that, then checks the count stayed 1.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> !"1".equals(service.get("serivcechatNoReader")) || System.currentTimeMillis() > end);
		assertEquals("1", service.get("serivcechatNoReader"));
	}

	@Test
	public void aTapOnTheTitleBarWithNothingFocusedLeavesTheChatOpen() {
		open(1, "2");
		assertNull(activity.getCurrentFocus());
		View bar = activity.findViewById(R.id.header);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Touches near the header's right edge in window coordinates while no view has focus; the
		// chat must not finish.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() - 5, at[1] + 5, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + bar.getWidth() - 5, at[1] + 5, 0));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sendsTextOnceAndKeepsItOnThePoll() {
		open(1, "2");
		EditText edit = (EditText) activity.findViewById(R.id.servicechat_chat_edittext);
		edit.setText("请规律作息。");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.servicechat_send).getVisibility());
		activity.findViewById(R.id.servicechat_send).performClick();
		// The edit box clears at once, and new row 5 shows its spinner before the delayed send
		// runs.
		assertEquals("", edit.getText().toString());
		assertEquals(View.VISIBLE, row(5, null).findViewById(R.id.send_progress).getVisibility());
		await(() -> row(5, null).findViewById(R.id.send_progress).getVisibility() == View.GONE);
		assertEquals("请规律作息。", last().get("content"));
		assertEquals(true, last().get("doctor"));
		patientSays("好的。");
		later(Duration.ofSeconds(15));
		waitFor(() -> list.getCount() >= 7);
		assertEquals("好的。", text(6, R.id.chatleft_comemsg));
		// Exactly seven rows: the poll must not add a second copy of the doctor's own message.
		assertEquals(7, list.getCount());
	}

	@Test
	public void invitationsFollowTheOrderSwitch() {
		open(1, "2");
		// The invite button sends a card message, and the backend stores its url.
		click(R.id.servicechat_add_send);
		await(() -> "医生邀请".equals(last().get("content")));
		assertEquals("ptaction://patient-case/invite-fill", last().get("url"));
		assertEquals("填写健康档案", text(5, R.id.minfo_title));

		click(R.id.servicechat_add_order);
		await(() -> "线下预约邀请".equals(last().get("content")));
		assertEquals("ptaction://doctor-appointment/invite?doctorId=1", last().get("url"));

		// With orderOpen false for user 1, the order invitation is refused with the server's
		// toast.
		backend.find("users", "id", 1).put("orderOpen", false);
		click(R.id.servicechat_add_order);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您还未开通线下预约，暂不能发起预约邀请", ShadowToast.getTextOfLatestToast());

		backend.stop();
		click(R.id.servicechat_add_order);
		await(() -> "网络不给力，无法访问".equals(ShadowToast.getTextOfLatestToast()));
		// Only the two accepted invitations added rows: 5 + 2 = 7.
		assertEquals(7, list.getCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aRecycledRightRowTakesNoTapOrIconFromItsLastRow() {
		// Copies stored message 4, a card, as an invitation at row 5 and as a picture of type 2 at
		// row 6.
		JSONObject invite = new JSONObject((JSONObject) messages().get(4));
		invite.put("id", 200L);
		invite.put("content", "医生邀请");
		JSONObject picture = new JSONObject(invite);
		picture.put("id", 201L);
		picture.put("picId", 31);
		picture.put("type", 2);
		messages().add(invite);
		messages().add(picture);
		open(1, "2");
		// Row 5 is bound into row 4's view. The invitation card must drop row 4's tap handler, so
		// the click starts nothing.
		View card = row(5, row(4, null));
		assertEquals("填写健康档案", ((TextView) card.findViewById(R.id.minfo_title)).getText().toString());
		card.findViewById(R.id.get_mcase_layout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		((EditText) activity.findViewById(R.id.servicechat_chat_edittext)).setText("请规律作息。");
		click(R.id.servicechat_send);
		// Row 7 is the new sending row; rebinding its view as picture row 6 must hide the spinner.
		View sending = row(7, null);
		assertEquals(View.VISIBLE, sending.findViewById(R.id.send_progress).getVisibility());
		assertEquals(View.GONE, row(6, sending).findViewById(R.id.send_progress).getVisibility());
	}

	@Test
	public void aReplyWithNoMessageListOpensAnEmptyConversation() {
		// The routed reply has no message list, yet the list must still be visible and empty.
		backend.route("/serviceChat/chatList.action", r -> Backend.ok("doctorId", 1, "name", "李娜", "maxId", "0"));
		open(1, "2");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(0, list.getCount());
	}

	@Test
	public void anInvitationToOpenWithIsSentOnceByTheLoadThatSucceeds() throws Exception {
		backend.stop();
		// There is no token extra but a sendCase flag, and the backend is down, so the first load
		// fails.
		Intent intent = new Intent().putExtra("serviceId", 1).putExtra("serviceState", "2").putExtra("sendCase", "1");
		controller = Robolectric.buildActivity(ServiceChat_chatActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.servicechat_chat_listview);
		waitFor(() -> activity.findViewById(R.id.servicechat_chat_loading).getVisibility() == View.GONE);
		// A new backend is started, and its URL is set as serverUrl so the next load reaches it.
		backend = new Backend();
		System.setProperty("serverUrl", backend.start(0));
		int before = messages().size();
		// One poll interval; the invitation must be sent by this successful load, not by the
		// failed one.
		later(Duration.ofSeconds(15));
		await(() -> list.getCount() > 5 && row(list.getCount() - 1, null).findViewById(R.id.send_progress).getVisibility() == View.GONE);
		assertEquals(6, list.getCount());
		assertEquals("医生邀请", last().get("content"));
		// Exactly one new stored message.
		assertEquals(before + 1, messages().size());
	}

	@Test
	public void refusedSendShowsTheRetryIconAndTheServersWord() {
		open(1, "2");
		// The server now treats the service as ended, while the open chat still holds state 2.
		backend.find(backend.table("serviceChat", "services"), "serviceId", 1).put("serviceState", "4");
		((EditText) activity.findViewById(R.id.servicechat_chat_edittext)).setText("还有问题吗？");
		click(R.id.servicechat_send);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("本次问诊服务已结束", ShadowToast.getTextOfLatestToast());
		// The server's refusal text is shown as a toast, and the row gets the retry icon.
		assertEquals(View.VISIBLE, row(5, null).findViewById(R.id.chat_refresh).getVisibility());
	}

	@Test
	public void longPressCopiesAText() {
		open(1, "2");
		// Lets the list lay out so that getChildAt returns a row.
		later(Duration.ofMillis(100));
		list.getChildAt(0).findViewById(R.id.chatleft_comemsg).performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.copy_btn).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("医生您好，我最近总是失眠。", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// The popup closes after copying.
		assertTrue(!popup.isShowing());
	}

	@Test
	public void freeConsultationIsTitledSo() {
		open(2, "1");
		// Service 2 is titled with a suffix that marks a free consultation.
		assertEquals("张伟(免费咨询)", ((TextView) activity.findViewById(R.id.servicechat_title)).getText().toString());
	}

	@Test
	public void endedServiceBlocksInputWhicheverWayItOpens() {
		open(3, "4");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.passtime_layout).getVisibility());
		assertEquals("本次问诊服务已结束,不能再进行回复", ((TextView) activity.findViewById(R.id.passtime_textview)).getText().toString());
		// Reopened without a state extra, the chat still blocks input, so the ended state comes
		// from the load.
		open(3, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.passtime_layout).getVisibility());
	}

	@Test
	public void aTipRowDoesNotHideTheTextOfTheRowThatReusesIt() {
		open(3, "4");
		// Row 1 of ended service 3 is a tip row.
		View tip = row(1, null);
		assertEquals("本次问诊服务已结束", ((TextView) tip.findViewById(R.id.info_tips)).getText().toString());
		// Reusing the tip view for a text row must show normal_tips again, with the text.
		View reused = row(0, tip);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.normal_tips).getVisibility());
		assertEquals("谢谢医生。", ((TextView) reused.findViewById(R.id.chatleft_comemsg)).getText().toString());
	}

	@Test
	public void pagesOpenWithTheirParams() throws Exception {
		open(1, "2");
		click(R.id.chat_header1);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(MedicalRecordDetailsWebActivity.class.getName(), page.getComponent().getClassName());
		// Header 1 opens the record page with showpage 0, with the ids as strings, unlike the int
		// extras from the list screen.
		assertEquals("0", page.getStringExtra("showpage"));
		assertEquals("1", page.getStringExtra("serviceId"));
		assertEquals("101", page.getStringExtra("userId"));
		assertEquals("李娜", page.getStringExtra("name"));
		assertEquals("false", page.getStringExtra("freeClinic"));
		assertEquals("2", page.getStringExtra("serviceState"));
		// The web activity is opened from the intent so that its postParams can be checked.
		MedicalRecordDetailsWebActivity web = BridgeCall.open(MedicalRecordDetailsWebActivity.class, page);
		assertEquals("101", web.postParams().get("userId"));
		assertEquals("1", web.postParams().get("serviceId"));
		// Back from the web page leads to the consultation list, not to the chat.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(ServiceChatActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		click(R.id.chat_header3);
		// Header 3 passes showpage 1.
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("showpage"));

		row(4, null).findViewById(R.id.get_mcase_layout).performClick();
		page = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatDoctorconditionRegimenDetailWebActivity.class.getName(), page.getComponent().getClassName());
		ChatDoctorconditionRegimenDetailWebActivity regimen = BridgeCall.open(ChatDoctorconditionRegimenDetailWebActivity.class, page);
		assertEquals("7", regimen.postParams().get("medicalRecordId"));
		assertEquals("1", regimen.postParams().get("serviceId"));
		row(3, null).findViewById(R.id.get_case_layout).performClick();
		page = shadowOf(activity).getNextStartedActivity();
		assertEquals(MedicalRecordDetailsWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("101", page.getStringExtra("userId"));
		// The record card opens the record page and also finishes the chat.
		assertTrue(activity.isFinishing());
		click(R.id.head_back);
		// The header back arrow also leads to the list screen.
		assertEquals(ServiceChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
