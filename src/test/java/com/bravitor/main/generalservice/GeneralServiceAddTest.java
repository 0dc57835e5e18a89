/*
 * Robolectric tests for the screen that adds, edits and deletes one general service, run against
 * the backend that BackendTest provides. open starts the screen either with a categoryId, for a
 * new service, or with a doctorServiceId, to edit a stored one. The tests then work the price
 * dialogs, the tag dialog, the save confirmation and the delete confirmation, and check the
 * toasts, the views and the serviceSetting tables of the backend. The helpers share the field a
 * and act on whatever dialog was shown last, so open must run first and each helper call touches
 * only the newest dialog.
 */
package com.bravitor.main.generalservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8: adding, editing and deleting one general service. */
public class GeneralServiceAddTest extends BackendTest {
	/**
	 * The screen under test. Each call to open replaces it, so text and shown read from the screen
	 * that was opened last.
	 */
	private GeneralServiceAddActivity a;

	/**
	 * Resets the click guard, signs in, then starts the screen with the given extra plus a token
	 * extra. It returns only once the loading view is INVISIBLE, which is the point where the test
	 * treats the first requests as answered.
	 */
	private void open(String extra, String value) throws Exception {
		// the double-click guard is static: a save of the test before must not count as a first click
		java.lang.reflect.Field last = com.bravitor.main.utils.StringTools.class.getDeclaredField("lastClickTime");
		// getDeclaredField can reach a private field, but reading or writing it still needs
		// setAccessible.
		last.setAccessible(true);
		// The field is static, so the target object is null; a value of 0 puts the last click far
		// enough back that the next save counts.
		last.setLong(null, 0);
		signIn();
		Intent i = new Intent().putExtra(extra, value).putExtra("token", "token");
		a = Robolectric.buildActivity(GeneralServiceAddActivity.class, i).setup().get();
		waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() == View.INVISIBLE);
	}

	/**
	 * ShadowDialog returns the dialog shown most recently, even if it has since been dismissed,
	 * which is why the tests can still call isShowing on it after closing it.
	 */
	private static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

	private static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	private static void click(int id) {
		dialog().findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the tag views on the main screen, meaning the tags that the tag dialog confirmed.
	 */
	private int shown() { return ((LinearLayout) a.findViewById(R.id.label_list_select)).getChildCount(); }

	private static String toast() { return ShadowToast.getTextOfLatestToast(); }

	/** The chips of the open tag dialog, each as its text with "*" when selected; taps the one named. */
	private static List<String> chips(String tap) {
		LinearLayout show = (LinearLayout) dialog().findViewById(R.id.show_label);
		List<String> chips = new ArrayList<String>();
		for (int i = 0; i < show.getChildCount(); i++) {
			TextView t = (TextView) show.getChildAt(i).findViewById(R.id.lable_text);
			// A null tap never equals a text, so chips(null) only reads the chips.
			if (t.getText().toString().equals(tap))
				t.performClick();
			// The colour is read after any tap, so the chip tapped in this call is reported in its
			// new state; white text marks a selected chip.
			chips.add(t.getText() + (t.getCurrentTextColor() == 0xFFFFFFFF ? "*" : ""));
		}
		return chips;
	}

	private JSONObject service(Object id) { // by categoryId (text) or doctorServiceId
		// The Java type of id picks the column: service("23") looks up categoryId and service(2)
		// looks up doctorServiceId.
		return backend.find(backend.table("serviceSetting", "services"), id instanceof String ? "categoryId" : "doctorServiceId", id);
	}

	@Test
	public void priceDialogsCheckTheirInput() throws Exception {
		open("categoryId", "23");
		CompoundButton chat = (CompoundButton) a.findViewById(R.id.swtich_picture), phone = (CompoundButton) a.findViewById(R.id.swtich_phone);
		chat.performClick();
		assertEquals("40", ((EditText) dialog().findViewById(R.id.priceServiceChat)).getText().toString());
		// Each row holds a price, a duration and the toast it must cause: an empty price, a zero
		// in either field, "3a" as a price and "2.5" as a day count are all refused, and the
		// dialog stays open after each one.
		String[][] refused = { { "", "2", "价格不能为空" }, { "0", "2", "不能为0" }, { "35", "0", "不能为0" },
				{ "3a", "2", "输入的价格格式不正确" }, { "35", "2.5", "输入的天格式不正确" } };
		for (String[] r : refused) {
			type(R.id.priceServiceChat, r[0]);
			type(R.id.durationServiceChat, r[1]);
			click(R.id.dialogPhoneChat_ensure);
			assertEquals(r[2], toast());
			assertTrue(dialog().isShowing());
		}
		// Once the valid values 35 and 3 are accepted, the dialog closes and the row shows
		// "35元/3天".
		type(R.id.durationServiceChat, "3");
		type(R.id.priceServiceChat, "35");
		click(R.id.dialogPhoneChat_ensure);
		assertFalse(dialog().isShowing());
		assertEquals("35元/3天", text(R.id.price_picture));

		// The phone dialog opens with 15 in the duration field.
		phone.performClick();
		assertEquals("15", ((EditText) dialog().findViewById(R.id.durationServiceChat)).getText().toString());
		type(R.id.priceServiceChat, "6a"); // a refused price is not kept: cancelling turns the switch off
		click(R.id.dialogPhoneChat_ensure);
		click(R.id.dialogPhoneChat_cancel);
		assertFalse(phone.isChecked());
		// When the dialog opens again it holds its defaults, and accepting them shows "60元/15分钟".
		phone.performClick();
		click(R.id.dialogPhoneChat_ensure);
		assertEquals("60元/15分钟", text(R.id.price_phone));

		// Turning a switch off clears the price text of that row.
		chat.performClick();
		assertFalse(chat.isChecked());
		assertEquals("", text(R.id.price_picture));
	}

	@Test
	public void tagsAreAtMostThreeNeitherEmptyNorRepeated() throws Exception {
		open("categoryId", "23");
		// Saving with no tag is refused before any request is sent.
		a.findViewById(R.id.add_service_button).performClick();
		assertEquals("请选择服务标签", toast());
		a.findViewById(R.id.add_label).performClick();
		// Five personal tags come from the backend.
		assertEquals(5, chips(null).size());
		chips("高血压");
		chips("糖尿病");
		chips("慢病随访");
		// After 高血压, 糖尿病 and 慢病随访 are selected, the fourth tap is refused with the three-tag
		// toast.
		chips("儿童保健");
		assertEquals("只能选择三个标签", toast());
		// Tapping 高血压 again deselects it, which frees a slot: 糖尿病 and 慢病随访 stay selected.
		chips("高血压");
		// A name made only of a space counts as empty.
		type(R.id.label_name, " ");
		click(R.id.add_my_label);
		assertEquals("标签不能为空", toast());
		// A name equal to an existing chip is refused.
		type(R.id.label_name, "糖尿病");
		click(R.id.add_my_label);
		assertEquals("该标签已经存在", toast());
		// A new name becomes a selected chip, which brings the selection back to three: 糖尿病, 慢病随访
		// and 发育迟缓.
		type(R.id.label_name, "发育迟缓");
		click(R.id.add_my_label);
		assertTrue(chips(null).contains("发育迟缓*"));
		assertEquals(3, chips(null).stream().filter(c -> c.endsWith("*")).count());
		// Confirming copies the three selected tags onto the main screen.
		click(R.id.dialogPhoneChat_ensure);
		assertEquals(3, shown());
	}

	@Test
	public void newServiceIsSavedWithItsPricesAndTags() throws Exception {
		open("categoryId", "23");
		// For a new service, the name and description of category 23 are filled in.
		assertEquals("生长发育评估", text(R.id.serviceName));
		assertEquals("根据身高体重曲线评估孩子的生长发育。", text(R.id.serviceDescription));
		// The delete button is hidden when a new service is being added.
		assertEquals(View.GONE, a.findViewById(R.id.del_my_next).getVisibility());
		a.findViewById(R.id.add_label).performClick();
		chips("儿童保健");
		click(R.id.dialogPhoneChat_ensure);
		((EditText) a.findViewById(R.id.serviceName)).setText("生长发育评估生长发育评估生长发育评估生长发育");
		// The name set above has 22 characters, more than the limit of 20, so the save is refused
		// with the length toast.
		a.findViewById(R.id.add_service_button).performClick();
		assertEquals("服务名称已经超出20个字，请简化！", toast());
		((EditText) a.findViewById(R.id.serviceName)).setText("生长发育评估");
		// Accepting the chat dialog with its defaults keeps 40 yuan for 2 days.
		a.findViewById(R.id.swtich_picture).performClick();
		click(R.id.dialogPhoneChat_ensure);

		a.findViewById(R.id.add_service_button).performClick();
		// The save confirmation sums up both prices and shows a phone service that is switched off
		// as 未开通.
		assertEquals("图文咨询：40元/2天", ((TextView) dialog().findViewById(R.id.chatprice)).getText().toString());
		assertEquals("电话咨询：未开通", ((TextView) dialog().findViewById(R.id.phoneprice)).getText().toString());
		assertEquals(View.GONE, dialog().findViewById(R.id.warn_info).getVisibility());
		click(R.id.dialogPhoneChat_ensure);
		waitFor(() -> "保存成功".equals(toast()));
		// The stored record shows how values are saved: the 2 days shown become "48" (2 × 24), the
		// phone price is "0" when that service is off, and the tags are stored as a JSON array.
		JSONObject s = service("23");
		assertEquals("40", s.get("priceServiceChat"));
		assertEquals("48", s.get("durationServiceChat"));
		assertEquals("0", s.get("priceServicePhone"));
		assertEquals("[\"儿童保健\"]", s.get("tags").toString());
		// A successful save starts the list screen and finishes this one.
		assertEquals(GeneralServiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editLoadsTheServiceKeepsItsTagsAndSaves() throws Exception {
		open("doctorServiceId", "2");
		// In edit mode the title changes and the fields, the switches and the two saved tags come
		// from record 2.
		assertEquals("编辑服务", text(R.id.addservicetitle));
		assertEquals("糖尿病管理", text(R.id.serviceName));
		assertEquals("40元/2天", text(R.id.price_picture));
		assertTrue(((CompoundButton) a.findViewById(R.id.swtich_picture)).isChecked());
		assertFalse(((CompoundButton) a.findViewById(R.id.swtich_phone)).isChecked());
		assertEquals(2, shown());
		a.findViewById(R.id.add_label).performClick();
		List<String> chips = chips(null);
		// The saved tags appear among the chips already selected, while a personal tag such as
		// 营养指导 is shown unselected.
		assertEquals(6, chips.size());
		assertTrue(chips.contains("营养指导") && chips.contains("戒烟*") && chips.contains("糖尿病*"));
		click(R.id.dialogPhoneChat_ensure);
		((EditText) a.findViewById(R.id.serviceName)).setText("糖尿病综合管理");
		a.findViewById(R.id.add_service_button).performClick();
		click(R.id.dialogPhoneChat_ensure);
		waitFor(() -> "保存成功".equals(toast()));
		JSONObject s = service(2);
		assertEquals("糖尿病综合管理", s.get("serviceName"));
		// Editing keeps the record's category 12, stored as a Long, and its chat duration of "48".
		assertEquals(12L, s.get("categoryId"));
		assertEquals("48", s.get("durationServiceChat"));
		assertEquals(2, ((List<?>) s.get("tags")).size());
	}

	@Test
	public void withoutPersonalTagsTheDialogWorksAndSavedTagsCount() throws Exception {
		// With the personal tag table empty, the dialog opens with no chips.
		backend.table("serviceSetting", "tags").clear();
		open("categoryId", "23");
		a.findViewById(R.id.add_label).performClick();
		assertEquals(0, chips(null).size());
		// With no chips, both cancel and confirm still close the dialog.
		click(R.id.dialogPhoneChat_cancel);
		assertFalse(dialog().isShowing());
		a.findViewById(R.id.add_label).performClick();
		click(R.id.dialogPhoneChat_ensure);
		assertFalse(dialog().isShowing());
		a.findViewById(R.id.add_label).performClick();
		// A typed tag is still added and confirmed, which gives one tag on the main screen.
		type(R.id.label_name, "生长曲线");
		click(R.id.add_my_label);
		click(R.id.dialogPhoneChat_ensure);
		assertEquals(1, shown());

		open("doctorServiceId", "2"); // its saved tags stay selected
		// Saving the edited record needs no personal tags, because its saved tags count as
		// selected.
		a.findViewById(R.id.add_service_button).performClick();
		click(R.id.dialogPhoneChat_ensure);
		waitFor(() -> "保存成功".equals(toast()));
	}

	@Test
	public void deleteInEditModeRemovesTheService() throws Exception {
		open("doctorServiceId", "3");
		// The delete button appears only when a stored service is opened.
		assertEquals(View.VISIBLE, a.findViewById(R.id.del_my_next).getVisibility());
		a.findViewById(R.id.del_my_next).performClick();
		assertEquals("你确定要删除此服务吗？", ((TextView) dialog().findViewById(R.id.call2)).getText().toString());
		click(R.id.ensure);
		waitFor(() -> "成功删除".equals(toast()));
		// Once the deletion is confirmed, record 3 is gone from the backend and the list screen is
		// started.
		assertNull(service(3));
		assertEquals(GeneralServiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadAndSaveShowTheirMessages() throws Exception {
		// Loading service 9 fails and shows the general failure toast.
		open("doctorServiceId", "9");
		assertEquals("网络连接失败或服务器异常", toast());
		open("categoryId", "23");
		// A service for category 23 and user 1 is stored before saving, so the save is refused as
		// a duplicate and no screen is started.
		backend.table("serviceSetting", "services").add(new JSONObject(java.util.Map.of("doctorServiceId", 7L, "userId", 1L, "categoryId", 23L)));
		a.findViewById(R.id.add_label).performClick();
		chips("儿童保健");
		click(R.id.dialogPhoneChat_ensure);
		a.findViewById(R.id.add_service_button).performClick();
		click(R.id.dialogPhoneChat_ensure);
		waitFor(() -> "该服务已经存在，请选择添加其他服务".equals(toast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// Clearing the toasts keeps an earlier failure toast from satisfying the wait that
		// follows.
		ShadowToast.reset();
		backend.stop();
		Thread.sleep(600); // past the double-click guard
		a.findViewById(R.id.add_service_button).performClick();
		click(R.id.dialogPhoneChat_ensure);
		waitFor(() -> "网络连接失败或服务器异常".equals(toast()));
		// After the failed save, the loading view is set back to INVISIBLE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loadingView).getVisibility());
		ShadowToast.reset();
		open("categoryId", "23"); // the tag list fails
		assertEquals("网络连接失败或服务器异常", toast());
	}
}
