/*
 * Tests for the list of the doctor's general services, which the backend pages out five at a time.
 * The field page holds the next page to ask for, so the tests wait on it to know when a load has
 * finished, even one that failed or returned nothing; views holds the row views that have been
 * shown. Delete buttons open a confirmation dialog, and a confirmed deletion restarts the list
 * screen. The shows helper is shared with the category picker test.
 */
package com.bravitor.main.generalservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6: my general services, paged five at a time, and deleting one. */
public class GeneralServiceListTest extends BackendTest {

	/**
	 * Signs in first, so the screen's requests carry a session.
	 */
	private GeneralServiceActivity open() {
		signIn();
		return Robolectric.buildActivity(GeneralServiceActivity.class).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** True when the view shows the stand-in's picture for the id (a solid colour made from it). */
	static boolean shows(ImageView v, int pictureId) {
		// The product may run into the top byte; the OR sets that byte to 0xFF anyway, so the
		// comparison rests on full alpha plus the low 24 bits.
		return v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1) == (0xFF000000 | pictureId * 0x3F5A27);
	}

	@Test
	public void listShowsPagesWithPricesIconsAndTags() {
		final GeneralServiceActivity a = open();
		// page becomes 2 once the first page has arrived, and that page holds five rows.
		waitFor(() -> a.page == 2);
		assertEquals(5, a.views.size());
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
		View first = a.views.get(0), second = a.views.get(1), third = a.views.get(2);
		assertEquals("高血压随访", text(first, R.id.service_title));
		assertEquals("每周查看血压记录并调整用药。", text(first, R.id.service_introduce));
		// Prices appear as yuan per days for chat and yuan per minutes for phone, and a service
		// that is switched off shows 未开通.
		assertEquals("30元/3天", text(first, R.id.service_chat_price));
		assertEquals("60元/15分钟", text(first, R.id.service_phone_price));
		assertEquals("未开通", text(second, R.id.service_phone_price));
		assertEquals("未开通", text(third, R.id.service_chat_price));
		LinearLayout tags = (LinearLayout) first.findViewById(R.id.service_label_view);
		assertEquals(2, tags.getChildCount());
		assertEquals("慢病随访", text(tags.getChildAt(1), R.id.lable_text));
		final ImageView icon = (ImageView) first.findViewById(R.id.serivceitem_pic);
		// The first row's icon is loaded after the row appears, so the test waits for picture 111.
		waitFor(() -> shows(icon, 111));

		// The second page adds the sixth and last service; a third load adds nothing, yet page
		// still moves on to 4.
		a.onLoadMore();
		waitFor(() -> a.page == 3);
		assertEquals(6, a.views.size());
		assertEquals("孕期保健", text(a.views.get(5), R.id.service_title));
		a.onLoadMore();
		waitFor(() -> a.page == 4);
		assertEquals(6, a.views.size());

		// Tapping a row opens the edit screen with that service's doctorServiceId, which is "2"
		// for the second row.
		a.views.get(1).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(GeneralServiceAddActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("2", edit.getStringExtra("doctorServiceId"));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheService() {
		final GeneralServiceActivity a = open();
		waitFor(() -> a.page == 2);
		a.views.get(0).findViewById(R.id.del_my_service).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("你确定要删除此服务吗？", ((TextView) d.findViewById(R.id.call2)).getText().toString());
		// Cancelling closes the dialog and deletes nothing, so all six records stay.
		d.findViewById(R.id.cancel).performClick();
		assertTrue(!d.isShowing());
		assertEquals(6, backend.table("serviceSetting", "services").size());

		a.views.get(0).findViewById(R.id.del_my_service).performClick();
		// Confirming removes service 1, restarts the list screen and finishes this one.
		ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
		waitFor(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(backend.find(backend.table("serviceSetting", "services"), "doctorServiceId", 1));
		assertEquals(GeneralServiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedDeleteShowsTheReply() {
		final GeneralServiceActivity a = open();
		waitFor(() -> a.page == 2);
		// The first record is removed behind the screen's back, so its delete gets the reply
		// 服务不存在, which is shown as a toast with no restart.
		backend.table("serviceSetting", "services").remove(0);
		a.views.get(0).findViewById(R.id.del_my_service).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
		waitFor(() -> "服务不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());

		// The toasts are reset before the backend stops, so only the failure toast from the second
		// delete can end the wait.
		ShadowToast.reset();
		backend.stop();
		a.views.get(1).findViewById(R.id.del_my_service).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
		waitFor(() -> "网络连接失败或服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
	}

	@Test
	public void emptyListHidesTheSpinner() {
		// With no services, page still advances to 2, no rows are added and the spinner is hidden.
		backend.table("serviceSetting", "services").clear();
		final GeneralServiceActivity a = open();
		waitFor(() -> a.page == 2);
		assertEquals(0, a.views.size());
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
	}

	@Test
	public void failedRequestToastsAndHidesTheSpinner() {
		// A failed first load still advances page, shows the failure toast and hides the spinner.
		backend.stop();
		final GeneralServiceActivity a = open();
		waitFor(() -> a.page == 2);
		assertEquals("网络连接失败或服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
	}
}
