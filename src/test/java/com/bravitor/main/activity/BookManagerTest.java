/*
 * Drives the bookings screen under Robolectric against the backend run by BackendTest. Each test
 * seeds or edits the backend's bookings table, builds BookManagerActivity with open(), then pumps
 * the main looper through settle, waitRows and tab until each tab fragment's list shows the
 * expected rows. list and names read rows straight from each fragment's ListView adapter and skip
 * footer views, so a loading footer never counts as a booking. Later tests follow a row into
 * BookManagerDetailActivity and the history web page built from the started intents, checking
 * extras, shown fields and where back leads. The screen field is set by open, so open must run
 * before list, names, tab or scrollToEnd.
 */
package com.bravitor.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.h5.plugins.BridgeCall;
import com.bravitor.main.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.canson.QLConstant;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The bookings list (five range tabs, paged), a booking's detail and the way back from its history. */
public class BookManagerTest extends BackendTest {
	/**
	 * The activity built by the latest open(). Every helper reads it, and a second open in one
	 * test replaces it.
	 */
	private BookManagerActivity screen;

	@Before
	public void login() {
		// Runs before each test, so every test starts signed in.
		signIn();
	}

	private BookManagerActivity open() {
		// setup() takes the activity through create, start and resume before returning it, so its
		// fragments exist once this returns.
		screen = Robolectric.buildActivity(BookManagerActivity.class).setup().get();
		return screen;
	}

	/** The list of the tab whose range code is fitlerType, or null while it has no view. */
	private ListView list(int fitlerType) {
		// Fragments are matched by their "fitlerType" argument, not by their index in the fragment
		// manager. A fragment whose view is not created yet is skipped.
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (f.getArguments().getInt("fitlerType") == fitlerType && f.getView() != null)
				return (ListView) f.getView().findViewById(R.id.bookmanager_listview);
		// A tab never shown has no view, so its code gives null here. names treats that as an
		// empty list.
		return null;
	}

	/**
	 * Collects each row's "name" entry in adapter order. It returns an empty list while the tab
	 * has no list or adapter.
	 */
	private List<String> names(int fitlerType) {
		List<String> names = new ArrayList<String>();
		ListView l = list(fitlerType);
		ListAdapter a = l == null ? null : l.getAdapter();
		// getCount includes footers, so they are subtracted. For example, 11 items with one
		// loading footer give 10 names.
		for (int i = 0; a != null && i < a.getCount() - l.getFooterViewsCount(); i++)
			names.add((String) ((Map<?, ?>) a.getItem(i)).get("name"));
		return names;
	}

	/** Waits until the tab holds n rows and no request is pending, then a little longer. */
	private void waitRows(int fitlerType, int n) {
		// The footer count must be zero too, so rows that arrived while the loading footer still
		// shows do not pass. list is looked up again in each clause because the fragment may only
		// get its view during the wait.
		waitFor(() -> list(fitlerType) != null && list(fitlerType).getAdapter() != null && names(fitlerType).size() == n
				&& list(fitlerType).getFooterViewsCount() == 0);
		// The extra settle lets follow-up work posted after the rows appear run before the test
		// asserts.
		settle();
	}

	/**
	 * Five rounds each move the main looper's clock 100 ms and sleep 50 ms of real time. That is
	 * about 500 ms simulated and 250 ms real, which lets replies from other threads arrive and
	 * their posted callbacks run. A final idle drains whatever is left.
	 */
	private static void settle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Rethrown unchecked so callers and lambdas need no throws clause.
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a tab and lets the pager's scroll finish (it advances as the pager is drawn). */
	private void tab(int index) {
		((LinearLayout) screen.findViewById(R.id.bookmanager_title)).getChildAt(index).performClick();
		// The bitmap's size does not matter. It only gives the decor view something to draw into.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// Ten steps of 100 ms give one simulated second, with a draw after each step.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			screen.getWindow().getDecorView().draw(canvas);
		}
	}

	/**
	 * Selecting the last position and laying the list out again makes it scroll to its end. The
	 * tests use this to ask for the next page, and idle runs the layout.
	 */
	private void scrollToEnd(int fitlerType) {
		ListView l = list(fitlerType);
		l.setSelection(l.getCount() - 1);
		l.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds n bookings of the seeded doctor for today + day, as the stand-in would hold new ones. */
	private void addBookings(int n, int day) {
		// Rows go straight into the backend's table. Requests made after this call see them, but
		// lists already loaded do not.
		JSONArray orders = backend.table("bookings", "orders");
		for (int i = 0; i < n; i++) {
			JSONObject o = new JSONObject();
			o.put("id", Backend.nextId(orders));
			o.put("doctorId", 1);
			o.put("name", "新病人" + i);
			// ISO date of today plus day. Day 30 puts these after the seeded bookings, which is
			// where the paging test expects them.
			o.put("orderDate", java.time.LocalDate.now().plusDays(day).toString());
			o.put("orderTimeSlot", "16:00-17:00");
			orders.add(o);
		}
	}

	@Test
	public void eachTabListsItsRange() {
		open();
		// "all" (range code 0) is the first page shown: fourteen seeded bookings, ten a page
		waitRows(0, 14);
		assertEquals("李华", names(0).get(0));
		String today = java.time.LocalDate.now().toString();
		// getChildAt(2) is the third visible row. In the "all" tab its slot text joins date and
		// time slot with no separator.
		TextView slot = (TextView) list(0).getChildAt(2).findViewById(R.id.bookmanager_orderTimeSlot);
		assertEquals(today + "10:00-11:00", slot.getText().toString());
		// expected[t] holds the names for title tab t, whose range code is t + 1.
		String[][] expected = { { "陈静", "刘洋", "杨帆" }, { "赵磊", "黄敏" },
				{ "陈静", "刘洋", "杨帆", "赵磊", "黄敏", "周杰", "吴芳", "徐强" }, { "孙丽", "马超", "朱琳" } };
		for (int t = 0; t < 4; t++) {
			tab(t);
			// Title child t shows range code t + 1, so code 0 ("all") is reached through child 4
			// below.
			waitRows(t + 1, expected[t].length);
			assertEquals(Arrays.asList(expected[t]), names(t + 1));
			slot = (TextView) list(t + 1).getChildAt(0).findViewById(R.id.bookmanager_orderTimeSlot);
			// In range tabs the slot shows time only. Tabs 0 and 2 start with the 10:00 slot, tabs
			// 1 and 3 with the 08:00 one.
			assertEquals(t % 2 == 0 ? "10:00-11:00" : "08:00-09:00", slot.getText().toString());
		}
		// back on "all", its rows are kept, not loaded a second time
		tab(4);
		waitRows(0, 14);
		// This is checked after waitRows' settle, so a late reload that appended rows would fail
		// here.
		assertEquals(14, names(0).size());
	}

	@Test
	public void nextPageLoadsAtTheEndUntilTheLastPage() {
		// Ten extra bookings make 24 in all: two full pages of ten plus four.
		addBookings(10, 30);
		open();
		// Two pages, 20 rows, are already shown before any scroll.
		waitRows(0, 20);
		scrollToEnd(0);
		// The third page brings the last four.
		waitRows(0, 24);
		// the page after the last is empty: paging stops
		scrollToEnd(0);
		settle();
		// These three are added after the empty page was returned. Since paging has stopped, the
		// next scroll must not fetch them.
		addBookings(3, 31);
		scrollToEnd(0);
		settle();
		assertEquals(24, names(0).size());
		// Index 23 is the final row, still the last of the first ten added.
		assertEquals("新病人9", names(0).get(23));
	}

	@Test
	public void emptyRangeShowsNoRows() {
		// Deletes every booking dated today. JSONArray is a list, so removeIf works on it.
		backend.table("bookings", "orders").removeIf(o -> ((JSONObject) o).get("orderDate").equals(java.time.LocalDate.now().toString()));
		open();
		// Three of the fourteen were today, leaving 11 in "all" and none in range code 1.
		waitRows(0, 11);
		tab(0);
		waitRows(1, 0);
		assertEquals(0, list(1).getCount());
		// An empty result raises no toast, unlike a failed request.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedRequestsAreToldAndAskedAgain() throws Exception {
		addBookings(10, 30);
		open();
		waitRows(0, 20);
		// Keeps the text after the last colon of the backend URL. This lets a fresh backend start
		// on the same port the app already calls.
		int port = Integer.parseInt(backend.url().replaceAll(".*:", ""));
		backend.stop();
		scrollToEnd(0);
		// A failed next-page request shows a toast and keeps the 20 rows already shown.
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, names(0).size());
		// The restarted backend lacks the ten rows added before. They are added again so the
		// retried page returns the last four.
		backend = new Backend();
		backend.start(port);
		addBookings(10, 30);
		scrollToEnd(0);
		waitRows(0, 24);

		backend.stop();
		// Clears the previous toast so the wait below sees only the one from this failed first
		// load.
		ShadowToast.reset();
		open();
		waitFor(() -> "网络连接失败或服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		// A failed first load shows a different toast from a failed next page, and no rows.
		assertEquals(0, names(0).size());
	}

	/** A tap on the loading row, while the first page is on its way, opens nothing. */
	@Test
	public void tapOnTheLoadingRowOpensNothing() {
		// The one row shown while the block holds the backend's monitor is the loading footer, as
		// the count of 1 checks.
		synchronized (backend) { // the stand-in answers once this is let go
			open();
			settle();
			ListView l = list(0);
			assertEquals(1, l.getCount());
			View footer = l.getChildAt(0);
			// A down and up touch pair 20 ms apart, sent at the footer's position, goes through
			// the list's own touch handling rather than performItemClick.
			long t = SystemClock.uptimeMillis();
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, footer.getTop() + 5, 0));
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, footer.getTop() + 5, 0));
			settle();
		}
		// The reply lands only after the block ends. The started-activity check follows the rows,
		// so a tap acted on late would still be caught.
		waitRows(0, 14);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void rowOpensTheDetail() throws Exception {
		open();
		waitRows(0, 14);
		// Booking 3 starts unread. The check at the end of the detail section shows that opening
		// it clears the flag.
		assertEquals(true, backend.find(backend.table("bookings", "orders"), "id", 3).get("unread"));
		ListView l = list(0);
		// Row position 2 is the third row, and its intent carries orderCode "3".
		l.performItemClick(l.getChildAt(2), 2, 2);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(BookManagerDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("orderCode"));
		assertEquals(QLConstant.token, intent.getStringExtra("token"));

		// The detail is built from the started intent itself, so every extra it reads comes from
		// the list.
		BookManagerDetailActivity d = Robolectric.buildActivity(BookManagerDetailActivity.class, intent).setup().get();
		waitFor(() -> d.findViewById(R.id.bookmanager_detail_content).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.bookmanager_detail_loading).getVisibility());
		assertEquals("YY0003", text(d, R.id.bookmanagerDT_orderCode));
		assertEquals("陈静", text(d, R.id.bookmanager_detail_name));
		assertEquals(java.time.LocalDate.now().toString(), text(d, R.id.bookmanagerDT_orderDate));
		assertEquals("10:00-11:00", text(d, R.id.bookmanagerDT_orderTimeSlot));
		assertEquals("阳虚质", text(d, R.id.bookmanagerDT_physiqueResults));
		assertEquals("花粉过敏", text(d, R.id.bookmanagerDT_allergicHistory));
		assertEquals("40.00", text(d, R.id.bookmanagerDT_registrationFees));
		assertEquals("睡眠差，白天乏力。", text(d, R.id.bookmanagerDT_complaint));
		assertEquals("阳光门诊部", text(d, R.id.bookmanagerDT_clinicName));
		assertEquals("广州市越秀区中山五路22号", text(d, R.id.bookmanagerDT_clinicAddress));
		LinearLayout tags = (LinearLayout) d.findViewById(R.id.bookmanagerDT_complaintTag);
		// Two tag views are expected here.
		assertEquals(2, tags.getChildCount());
		assertEquals("乏力", ((TextView) tags.getChildAt(1).findViewById(R.id.lable_text)).getText().toString());
		android.widget.GridView grid = (android.widget.GridView) d.findViewById(R.id.body_layout);
		// The results grid has three cells, and the first is read by building its view.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("血压：117/80", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		assertEquals(false, backend.find(backend.table("bookings", "orders"), "id", 3).get("unread"));
		// the arrow folds the results away and back
		View arrow = d.findViewById(R.id.bookmanagerDT_add_label_up);
		arrow.performClick();
		assertEquals(View.GONE, grid.getVisibility());
		arrow.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());

		// Opening history finishes the detail. Back on history therefore starts a new detail
		// instead of returning to this one.
		d.findViewById(R.id.seehistory).performClick();
		Intent history = shadowOf(d).getNextStartedActivity();
		assertEquals(BookManagerHistoryListWebActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("103", history.getStringExtra("userId"));
		assertEquals("3", history.getStringExtra("orderid"));
		assertEquals(QLConstant.token, history.getStringExtra("token"));
		assertTrue(d.isFinishing());

		// Back on the history page returns to this booking's detail
		BookManagerHistoryListWebActivity h = BridgeCall.open(BookManagerHistoryListWebActivity.class, history);
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(h.isFinishing());
		Intent back = shadowOf(h).getNextStartedActivity();
		assertEquals(BookManagerDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("3", back.getStringExtra("orderCode"));
		assertEquals(QLConstant.token, back.getStringExtra("token"));
	}

	@Test
	public void detailWithoutComplaintTagsOrResults() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookManagerDetailActivity.class)
				.putExtra("token", QLConstant.token).putExtra("orderCode", "4");
		BookManagerDetailActivity d = Robolectric.buildActivity(BookManagerDetailActivity.class, intent).setup().get();
		waitFor(() -> d.findViewById(R.id.bookmanager_detail_content).getVisibility() == View.VISIBLE);
		assertEquals("刘洋", text(d, R.id.bookmanager_detail_name));
		// Booking 4 has no complaint tags or results, so their labels, grid and fold arrow are all
		// hidden.
		assertEquals(View.GONE, d.findViewById(R.id.txt1).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.txt2).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.body_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.bookmanagerDT_add_label_up).getVisibility());
		d.findViewById(R.id.seehistory).performClick();
		// The history intent still starts, with userId "0" for this booking.
		assertEquals("0", shadowOf(d).getNextStartedActivity().getStringExtra("userId"));

		// Back (the header's or the key) returns to the list
		BookManagerDetailActivity d2 = Robolectric.buildActivity(BookManagerDetailActivity.class, intent).setup().get();
		d2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d2.isFinishing());
		// Back starts the list activity explicitly rather than only finishing.
		assertEquals(BookManagerActivity.class.getName(), shadowOf(d2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownOrFailedDetailKeepsLoading() {
		// The intent has no token and an unknown order code.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookManagerDetailActivity.class)
				.putExtra("orderCode", "99");
		BookManagerDetailActivity d = Robolectric.buildActivity(BookManagerDetailActivity.class, intent).setup().get();
		// settle is used rather than waitFor, because the expected state is that nothing changes:
		// loading stays shown and content stays hidden.
		settle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.bookmanager_detail_loading).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.bookmanager_detail_content).getVisibility());
	}

	/**
	 * Reads a TextView of the given activity as a plain string.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
