/*
 * Opens the consultation list against the backend's serviceChat services table and checks row
 * content, reloading, paging, the empty state and errors. open() builds the activity through
 * setup() and waits until the loading view is GONE, which the tests treat as the end of a load.
 * rows() and row() offset by the header and footer counts, so indexes address data rows only.
 * Tests change the table before open() to shape the first page, or after it to shape a reload.
 */
package com.bravitor.main.servicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;

import java.time.Duration;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The consultation list (ServiceChatActivity) against /serviceChat/serviceList.action. */
public class ServiceChatListTest extends BackendTest {
	/**
	 * Kept so tests can drive the lifecycle again, as when returning to the list.
	 */
	private ActivityController<ServiceChatActivity> controller;
	private ServiceChatActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		signIn();
	}

	private void open() {
		controller = Robolectric.buildActivity(ServiceChatActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.serviceChat_listview);
		// The loading view going GONE is taken as the end of the first request, whether it
		// succeeded or failed.
		waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
	}

	private int rows() {
		// The adapter count includes header and footer views; subtracting both leaves the data
		// rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int i) {
		// Passing null as the recycled view makes the adapter inflate a fresh row on each call.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowUnreadAndStateAndOpenTheChat() {
		open();
		assertEquals(3, rows());
		View first = row(0);
		// Row 0 has an unread count of 2, so its badge shows; row 1 has none, so its badge is
		// GONE.
		assertEquals("2", text(first, R.id.pic_num));
		assertEquals(View.VISIBLE, first.findViewById(R.id.pic_num).getVisibility());
		assertEquals("李娜", text(first, R.id.servicechat_name));
		assertEquals("女/32岁", text(first, R.id.servicechat_sexage));
		assertEquals("气虚质", text(first, R.id.servicechat_physique));
		assertEquals("调理方案", text(first, R.id.servicechat_lastChat));
		// The state icon is identified by the drawable resource it was created from.
		assertEquals(R.drawable.servicechat_1, shadowOf(((ImageView) first.findViewById(R.id.serviceState)).getDrawable()).getCreatedFromResId());
		View second = row(1);
		assertEquals(View.GONE, second.findViewById(R.id.pic_num).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.servicechat_physique).getVisibility());
		View ended = row(2);
		assertEquals(R.drawable.servicechat_4, shadowOf(((ImageView) ended.findViewById(R.id.serviceState)).getDrawable()).getCreatedFromResId());

		int pos = list.getHeaderViewsCount();
		// Clicks at the header-offset position with that position's adapter id, as the ListView
		// itself would.
		list.performItemClick(first, pos, list.getAdapter().getItemId(pos));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServiceChat_chatActivity.class.getName(), next.getComponent().getClassName());
		// The extras mix types: serviceId and userId are ints, while state and freeClinic are
		// strings.
		assertEquals(1, next.getIntExtra("serviceId", 0));
		assertEquals("2", next.getStringExtra("serviceState"));
		assertEquals("false", next.getStringExtra("freeClinic"));
		assertEquals("李娜", next.getStringExtra("name"));
		assertEquals(101, next.getIntExtra("userId", 0));
	}

	@Test
	public void returningReloadsTheFirstPage() {
		open();
		// Clearing the unread count in the backend only shows up on screen if the return trip
		// refetches the page.
		backend.find(backend.table("serviceChat", "services"), "serviceId", 1).put("serivcechatNoReader", "0");
		// A full stop and restart, like leaving for the chat and coming back.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals(3, rows());
		assertEquals(View.GONE, row(0).findViewById(R.id.pic_num).getVisibility());
	}

	@Test
	public void aTapOnARowRightAfterReturningOpensNoChat() {
		open();
		backend.stop();
		controller.pause().stop().restart().start().resume();
		// The child views from the first load are still laid out while the failing reload runs.
		// The tap targets the second data row.
		View second = list.getChildAt(list.getHeaderViewsCount() + 1);
		long t = SystemClock.uptimeMillis();
		float x = second.getLeft() + 10, y = second.getTop() + second.getHeight() / 2;
		// Real down and up events go through ListView's own touch handling instead of
		// performItemClick.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		// Runs pending main-looper work, including the click that ListView posts after ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, rows());
	}

	@Test
	public void aRowWithoutPortraitDoesNotKeepThePictureOfTheRowItReuses() {
		// Service 2 gets an empty portrait id, so its row has no picture to load.
		backend.find(backend.table("serviceChat", "services"), "serviceId", 2).put("portraitId", "");
		open();
		View first = row(0);
		ImageView portrait = (ImageView) first.findViewById(R.id.servicechat_portraitId);
		// Waits for row 0's portrait to replace the launcher placeholder before its view is
		// reused.
		waitFor(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
		// Binds service 2 into row 0's view, as scrolling would. The old portrait must be cleared,
		// not left behind.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, first, list);
		assertEquals("张伟", text(first, R.id.servicechat_name));
		assertNull(portrait.getDrawable());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void loadMoreAppendsPagesUntilNoneAreLeft() {
		JSONArray services = backend.table("serviceChat", "services");
		// Eight copies of service 2, with ids 10 to 17, make 11 services in all.
		for (int i = 0; i < 8; i++) {
			JSONObject s = new JSONObject((JSONObject) services.get(1));
			s.put("serviceId", 10 + i);
			services.add(s);
		}
		open();
		// The first load shows 10 of the 11, so one is left for the next page.
		assertEquals(10, rows());
		activity.onLoadMore();
		waitFor(() -> rows() == 11);
		// A third request finds nothing and only shows a toast, so the count stays at 11.
		activity.onLoadMore();
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows());
	}

	@Test
	public void emptyListShowsTheEmptyText() {
		backend.table("serviceChat", "services").clear();
		open();
		assertEquals(0, rows());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_text).getVisibility());
	}

	@Test
	public void failedRequestToasts() {
		// The backend is stopped before open(), so the first load fails and shows a toast.
		backend.stop();
		open();
		assertEquals("网络连接失败或服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows());
	}
}
