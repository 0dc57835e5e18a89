/*
 * Tests FamilyChatActivity with FamilyTest's helpers: open loads a service's conversation from the
 * backend, says puts a message into the backend's tables, and row and list read what the chat
 * shows. Sends go through the text box or the add panel. sent then advances the main looper past
 * the 500 ms delay and waits for the last row's progress view to hide before the backend's last
 * message is checked. Other tests cover the poll reached by advancing the clock 15 seconds, and
 * its stop once the chat is destroyed. They also cover row recycling, the emoji panel, copying,
 * failed loads and sends, and the web pages the chat opens, including how their back key leads to
 * the same chat.
 */
package com.bravitor.main.familydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bravitor.h5.plugins.BridgeCall;
import com.bravitor.main.R;
import com.bravitor.main.conditionRegimen.conditionRegimenListWebActivity;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.time.Duration;

import backend.Backend;

import org.apache.cordova.CordovaActivity;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J2, J3, J5, J6: the family chat (FamilyChatActivity) and the pages it opens. */
public class FamilyChatTest extends FamilyTest {

	/**
	 * The latest entry stored in the backend's messages table.
	 */
	private JSONObject lastMessage() {
		JSONArray m = backend.table("family", "messages");
		return (JSONObject) m.get(m.size() - 1);
	}

	/**
	 * Moves the main looper's clock by ms and runs every task that falls due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the 500 ms delay pass and waits for the reply to the last row's send. */
	private View sent() {
		// The index is taken before idling, so it names the row just added.
		final int last = list.getAdapter().getCount() - 1;
		idle(500);
		// GONE marks a reply to the send, whether success or failure.
		waitFor(() -> row(last).findViewById(R.id.send_progress).getVisibility() == View.GONE);
		return row(last);
	}

	private View send(String text) {
		((EditText) chat.findViewById(R.id.servicechat_chat_edittext)).setText(text);
		chat.findViewById(R.id.servicechat_send).performClick();
		return sent();
	}

	@Test
	public void theConversationLoadsAndThePollBringsThePatientsNewMessages() {
		open(1);
		assertEquals(4, list.getAdapter().getCount());
		// Loading the chat resets the service's unread flag to "0".
		assertEquals("0", ((JSONObject) backend.table("family", "services").get(0)).get("familychatNoReader"));
		TextView first = (TextView) row(0).findViewById(R.id.chatleft_comemsg);
		assertEquals("医生您好，孩子昨晚开始发烧      ", first.getText().toString());
		Spanned shown = (Spanned) first.getText();
		assertEquals(11, shown.getSpanStart(shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0]));
		assertEquals("体温多少度？有没有咳嗽？", text(row(1), R.id.chatright_comemsg));
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.left_comemsg_pic_layout).getVisibility());
		assertEquals("家人已填写健康档案", text(row(3), R.id.info_detail));

		// A patient message with id 6. The poll after 15 seconds adds it as the fifth row.
		says(6, false, "今天开始咳嗽了", 1);
		idle(15000);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("今天开始咳嗽了      ", text(row(4), R.id.chatleft_comemsg));
		// the next poll asks after the new maxId: only the newer message comes
		says(7, false, "还有点流鼻涕", 1);
		idle(15000);
		waitFor(() -> list.getAdapter().getCount() > 5);
		// Exactly 6 rows: message 6 is not added a second time.
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void aClosedChatStopsPolling() {
		open(1);
		screen.pause().stop().destroy();
		says(6, false, "今天开始咳嗽了", 1);
		JSONObject service = (JSONObject) backend.table("family", "services").get(0);
		// The flag is used as a sign of contact. The test expects any request from the chat to
		// reset it, as loading does.
		service.put("familychatNoReader", "1");
		idle(30000);
		long end = System.currentTimeMillis() + 1000;
		// Waits up to one real second for a change, then asserts that none came.
		waitFor(() -> !"1".equals(service.get("familychatNoReader")) || System.currentTimeMillis() > end);
		assertEquals("1", service.get("familychatNoReader"));
	}

	@Test
	public void aTapOnTheTitleBarWithNothingFocusedLeavesTheChatOpen() {
		open(1);
		assertNull(chat.getCurrentFocus());
		View bar = (View) chat.findViewById(R.id.menu_title).getParent();
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The tap lands 5 px inside the top-right corner of the title bar's parent.
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() - 5, at[1] + 5, 0));
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + bar.getWidth() - 5, at[1] + 5, 0));
		assertFalse(chat.isFinishing());
	}

	@Test
	public void aTipShowsAsABannerAndItsRecycledRowShowsTextAgain() {
		says(6, false, "本次服务即将到期", 4);
		open(1);
		View tip = row(4);
		assertEquals(View.GONE, tip.findViewById(R.id.normal_tips).getVisibility());
		assertEquals("本次服务即将到期", text(tip, R.id.info_tips));
		// The tip row is passed as the convertView for position 0. The reused view must show the
		// plain text part and hide the tip parts.
		View reused = list.getAdapter().getView(0, tip, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.normal_tips).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.left_tips).getVisibility());
	}

	@Test
	public void aRecycledRightRowTakesNoTapOrIconFromItsLastRow() {
		says(6, true, "调理方案", 3);
		says(7, true, "医生邀请", 3);
		// says returns the stored message, so picId can be added to it afterwards.
		says(8, true, "", 2).put("picId", 31);
		open(1);
		// Position 5 is drawn into row 4's view. Its title must come from position 5, and its tap
		// must not finish the chat.
		View card = list.getAdapter().getView(5, row(4), list);
		assertEquals("填写健康档案", text(card, R.id.minfo_title));
		card.findViewById(R.id.get_mcase_layout).performClick();
		assertFalse(chat.isFinishing());
		((EditText) chat.findViewById(R.id.servicechat_chat_edittext)).setText("多喝水");
		chat.findViewById(R.id.servicechat_send).performClick();
		View sending = row(7);
		assertEquals(View.VISIBLE, sending.findViewById(R.id.send_progress).getVisibility());
		// The picture row drawn into the sending row's view must not keep its visible progress
		// view.
		View picture = list.getAdapter().getView(6, sending, list);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.right_comemsg_pic_layout).getVisibility());
		assertEquals(View.GONE, picture.findViewById(R.id.send_progress).getVisibility());
	}

	@Test
	public void aReplyWithNoMessageListOpensAnEmptyConversation() {
		// The load reply carries a family name and maxId but no message list.
		backend.route("/familydt/familyChat.action", r -> Backend.ok("familyname", "张家", "doctorId", 1, "maxId", "0"));
		open(1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aTextIsSentAndShownButABlankOneCannotBe() {
		open(1);
		EditText edit = (EditText) chat.findViewById(R.id.servicechat_chat_edittext);
		edit.setText("   ");
		// Text of only spaces hides the send button.
		assertEquals(View.GONE, chat.findViewById(R.id.servicechat_send).getVisibility());
		View row = send("注意观察体温");
		assertEquals("", edit.getText().toString());
		assertEquals("注意观察体温", text(row, R.id.chatright_comemsg));
		assertEquals(View.GONE, row.findViewById(R.id.chat_refresh).getVisibility());
		assertEquals("注意观察体温", lastMessage().get("content"));
		// The message is stored as the doctor's.
		assertEquals(true, lastMessage().get("doctor"));
	}

	@Test
	public void invitationsAreSentAsCards() {
		open(1);
		chat.findViewById(R.id.servicechat_add).performClick();
		chat.findViewById(R.id.servicechat_add_send).performClick();
		assertEquals("填写健康档案", text(sent(), R.id.minfo_title));
		assertEquals("ptaction://patient-case/invite-fill", lastMessage().get("url"));

		chat.findViewById(R.id.servicechat_add_order).performClick();
		idle(500);
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("线下预约邀请", text(sent(), R.id.minfo_title));
		assertEquals("ptaction://doctor-appointment/invite?doctorId=1", lastMessage().get("url"));

		// With offline booking turned off for doctor 1, the invitation is refused with a toast and
		// no row, so the count stays 6.
		backend.find("users", "id", 1).put("orderOpen", false);
		chat.findViewById(R.id.servicechat_add_order).performClick();
		idle(500);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您还未开通线下预约，暂不能发起预约邀请", ShadowToast.getTextOfLatestToast());
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void aSendToAnEndedServiceFails() {
		open(3);
		int before = backend.table("family", "messages").size();
		View row = send("还有什么不舒服吗");
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_refresh).getVisibility());
		assertEquals("网络连接失败,请稍后再试", ShadowToast.getTextOfLatestToast());
		// Nothing is stored for the ended service.
		assertEquals(before, backend.table("family", "messages").size());
	}

	@Test
	public void theEmojiPanelTypesIntoTheText() {
		open(1);
		chat.findViewById(R.id.servicechat_face).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.servicechat_facelayout).getVisibility());
		// Runs posted tasks so the face panel's grids exist.
		idle(0);
		GridView grid = grid((ViewGroup) chat.findViewById(R.id.servicechat_facelayout));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		EditText edit = (EditText) chat.findViewById(R.id.servicechat_chat_edittext);
		assertEquals(((Emojicon) grid.getAdapter().getItem(0)).getEmoji(), edit.getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.servicechat_send).getVisibility());
		// One backspace empties the text, removing the whole emoji.
		chat.onEmojiconBackspaceClicked(null);
		assertEquals("", edit.getText().toString());
	}

	/**
	 * Depth-first search for the first GridView that has items. Grids with no items are skipped.
	 */
	private static GridView grid(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof GridView && ((GridView) v).getAdapter().getCount() > 0)
				return (GridView) v;
			GridView found = v instanceof ViewGroup ? grid((ViewGroup) v) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void aMessagesTextIsCopied() {
		open(1);
		// Lets the list lay out its children before getChildAt reads them.
		idle(0);
		list.getChildAt(1).findViewById(R.id.chatright_comemsg).performLongClick();
		// The long click opens a popup, and its copy button fills the clipboard.
		shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_btn).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("体温多少度？有没有咳嗽？", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Checks the page opened with its extras, then presses its back key and checks the chat it reopens. */
	private void pageAndBack(Class<? extends CordovaActivity> page, String serviceKey, Object userid) throws Exception {
		// Opening the page finishes the chat, so back must start a new chat carrying the same
		// service and portrait extras. userid is an Object because some pages get an Integer and
		// others a String.
		Intent i = next(chat, page);
		assertTrue(chat.isFinishing());
		assertEquals(1, i.getIntExtra(serviceKey, 0));
		assertEquals(userid, i.getExtras().get("userid"));
		Activity web = BridgeCall.open(page, i);
		// onKeyDown is called directly with the back key.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = next(web, FamilyChatActivity.class);
		assertEquals(1, back.getIntExtra("SERVICEID", 0));
		assertEquals(22, back.getIntExtra("patientPortraintId", 0));
	}

	@Test
	public void theRecordAndRegimenPagesOpenWithTheirParamsAndComeBackToTheSameChat() throws Exception {
		open(1);
		chat.findViewById(R.id.chat_header1).performClick();
		// The header opens the record list titled with the family's name.
		assertEquals("张家", shadowOf(chat).peekNextStartedActivity().getStringExtra("title"));
		pageAndBack(FamilydoctorMedicalRecordListWebActivity.class, "SERVICEID", 22);
		open(1);
		// a swipe to the left opens the regimen list
		long t = SystemClock.uptimeMillis();
		// A leftward drag of 200 px over 40 ms, with only 5 px of vertical drift.
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 302, 0));
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 305, 0));
		pageAndBack(conditionRegimenListWebActivity.class, "SERVICEID", 22);
		open(1);
		// The case card in row 3 opens the record detail with userid "7".
		row(3).findViewById(R.id.get_case_layout).performClick();
		pageAndBack(FamilydoctorMedicalRecordDetailsWebActivity.class, "SERVICEID", "7");

		JSONObject card = says(6, true, "调理方案", 3);
		card.put("title", "春季调理");
		card.put("url", "ptaction://regimen/detail?id=57");
		open(1);
		assertEquals("春季调理", text(row(4), R.id.minfo_title));
		row(4).findViewById(R.id.get_mcase_layout).performClick();
		// The id in the card's url query, 57, becomes the medicalRecordId extra.
		assertEquals("57", shadowOf(chat).peekNextStartedActivity().getStringExtra("medicalRecordId"));
		// This page takes its service id under the lowercase key "serviceId".
		pageAndBack(FamilydoctorconditionRegimenDetailWebActivity.class, "serviceId", 22);
	}

	@Test
	public void theFamilysTitleOpensItsMemberDetails() {
		open(1);
		chat.findViewById(R.id.menu_title).performClick();
		Intent i = next(chat, FamilyDetailActivity.class);
		assertEquals("张家", i.getStringExtra("TITLE"));
		assertEquals(1, i.getIntExtra("SERVICEID", 0));
	}

	@Test
	public void aFailedLoadKeepsTheTitleAndIsRetried() throws Exception {
		backend.stop();
		open(1);
		// The load failed, so the list is hidden, but the title is still shown.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("张家", text(chat, R.id.menu_title));
		backend = new Backend();
		// The new backend's URL is published through the serverUrl property, so the retry after 15
		// seconds reaches it and loads the 4 rows.
		System.setProperty("serverUrl", backend.start(0));
		idle(15000);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(4, list.getAdapter().getCount());
	}
}
