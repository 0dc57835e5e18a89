/*
 * Tests MainActivity's two tabs and the home MainFragment against the backend, with the doctor
 * signed in before each test. open() builds the main screen, finds the home fragment by walking
 * the view tree and waits for its first load. Tests then tap header icons, to-do rows and forum
 * rows and use next() to check which screen was started. Others seed or clear backend tables to
 * check the unread badges, the full to-do list in WaitDoActivity, forum paging and
 * pull-to-refresh, the certification states sent through MainFragment.mHandler, and failed
 * requests leaving both tabs blank.
 */
package com.bravitor.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.CallActivity;
import com.bravitor.main.QRCodeActivity;
import com.bravitor.main.R;
import com.bravitor.main.WaitDoActivity;
import com.bravitor.main.activity.BookManagerActivity;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.familydoctor.FamilyDoctorActivity;
import com.bravitor.main.information.DetailsActivity;
import com.bravitor.main.information.informationActivity;
import com.bravitor.main.integral.IntegralActivity;
import com.bravitor.main.library.LibraryActivity;
import com.bravitor.main.personalcenter.PersonalAboutActivity;
import com.bravitor.main.personalcenter.PersonalApproveActivity;
import com.bravitor.main.servicechat.ServiceChatActivity;

import org.canson.view.listview.QLXListView;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and the home tab: doctor header, to-do list, forum list and shortcuts. */
public class HomeTabsTest extends BackendTest {
	MainActivity main;
	MainFragment home;

	@Before
	public void setUp() {
		signIn();
	}

	/** Opens the main screen and waits for the home tab's first reply. */
	void open(boolean toUserCenter) {
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TO_USER_CENTER", toUserCenter)).setup().get();
		// MainFragment is searched for as a View in the window's decor view.
		home = find(main.getWindow().getDecorView(), MainFragment.class);
		// Any state other than VISIBLE (GONE or INVISIBLE) counts as loaded.
		waitFor(() -> home.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
	}

	/**
	 * Depth-first, pre-order search that checks root itself first and returns the first match, or
	 * null if no view in the tree is of the type. In a layout whose first child holds the match,
	 * the first child's subtree is searched before any later sibling.
	 */
	public static <T> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		// The loop condition also guards the cast: for a view that is not a ViewGroup the loop
		// does not run.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static Intent next(Class<?> screen) {
		// Takes the next start recorded on the application; because it is taken off the queue,
		// calls check starts in the order they happened.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Adds a row of the signed-in doctor. */
	static void add(JSONArray table, String field, Object value) {
		// Example: add(orders, "unread", true) appends {doctorId: 1, unread: true}.
		JSONObject row = new JSONObject();
		row.put("doctorId", 1L);
		row.put(field, value);
		table.add(row);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsSwitchPagesAndToUserCenterOpensMe() {
		open(false);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		assertEquals(0, pager.getCurrentItem());
		main.findViewById(R.id.self_btn_ll).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.main_btn_ll).performClick();
		assertEquals(0, pager.getCurrentItem());
		home.findViewById(R.id.img_user).performClick();
		waitFor(() -> pager.getCurrentItem() == 1);

		open(true);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
	}

	@Test
	public void headerShowsTheDoctorUnreadBadgesAndPortrait() {
		// The three tables are cleared so the badges count only the rows added next.
		backend.table("family", "services").clear();
		backend.table("serviceChat", "services").clear();
		backend.table("bookings", "orders").clear();
		// One unread count is a number and one a string, and the badge must read 3, so both forms
		// are summed. One unread order gives a booking badge of 1, and the cleared consult table
		// leaves pic_num hidden.
		add(backend.table("family", "services"), "familychatNoReader", 2);
		add(backend.table("family", "services"), "familychatNoReader", "1");
		add(backend.table("bookings", "orders"), "unread", true);
		add(backend.table("bookings", "orders"), "unread", false);
		open(false);
		assertEquals("王明", text(R.id.user_name));
		assertEquals("广州市第一人民医院", text(R.id.user_hospital));
		assertEquals("[已认证]", text(R.id.user_call_type));
		assertEquals("3", text(R.id.home_num));
		assertEquals("1", text(R.id.book_num));
		assertEquals(View.VISIBLE, home.findViewById(R.id.book_num).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pic_num).getVisibility());
		ImageView phone = (ImageView) home.findViewById(R.id.img_phone);
		// The phone icon is identified by the resource it was created from; can_call is the icon
		// expected for a certified doctor.
		assertEquals(R.drawable.can_call, shadowOf(phone.getDrawable()).getCreatedFromResId());
		waitFor(() -> ((ImageView) home.findViewById(R.id.img_user)).getDrawable() != null);
	}

	@Test
	public void todoRowsOpenTheirScreensAndMoreListsThemAll() {
		open(false);
		LinearLayout rows = (LinearLayout) home.findViewById(R.id.content_today2);
		// The home shows four to-do rows, and they must open the points, post, family doctor and
		// booking screens in that order.
		waitFor(() -> rows.getChildCount() == 4);
		assertEquals("本月获得积分30分", ((TextView) rows.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
		rows.getChildAt(0).performClick();
		next(IntegralActivity.class);
		rows.getChildAt(1).performClick();
		assertEquals("2", next(DetailsActivity.class).getStringExtra("bbsId"));
		rows.getChildAt(2).performClick();
		next(FamilyDoctorActivity.class);
		rows.getChildAt(3).performClick();
		next(BookManagerActivity.class);

		home.findViewById(R.id.wait_more).performClick();
		// The activity is built from the intent that was actually started, so it gets the same
		// extras as the tap.
		WaitDoActivity more = Robolectric.buildActivity(WaitDoActivity.class, next(WaitDoActivity.class)).setup().get();
		ListView list = (ListView) more.findViewById(R.id.waitdo_listview);
		// The full list holds five items against the home's four; the fifth opens the
		// certification screen.
		waitFor(() -> list.getAdapter().getCount() == 5);
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		next(PersonalApproveActivity.class);
	}

	/** A to-do row that turns the main screen to "me", tapped after that screen is gone, only closes the list. */
	@Test
	public void meRowAfterTheMainScreenIsGone() {
		// The extra to-do makes six items. The main screen is created and then destroyed first, so
		// when its row is tapped there is no main screen left to switch.
		add(backend.table("home", "todos"), "businessType", 2L);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		WaitDoActivity more = Robolectric.buildActivity(WaitDoActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.waitdo_listview);
		waitFor(() -> list.getAdapter().getCount() == 6);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Runs the work posted to the main looper before checking that the list is finishing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(more.isFinishing());
	}

	@Test
	public void fullToDoListEmptyOrFailed() {
		// An empty to-do table gives the empty toast; a later open with the backend stopped must
		// give the failure toast.
		backend.table("home", "todos").clear();
		Robolectric.buildActivity(WaitDoActivity.class).setup();
		waitFor(() -> "暂无待办事项".equals(ShadowToast.getTextOfLatestToast()));
		backend.stop();
		Robolectric.buildActivity(WaitDoActivity.class).setup();
		waitFor(() -> "网络连接失败或服务器异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void forumListPagesRefreshesAndOpensAPost() {
		open(false);
		QLXListView list = (QLXListView) home.findViewById(R.id.listview);
		// The wrapped adapter counts posts only, without the list's header and footer.
		ListAdapter posts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> posts.getCount() == 4);
		// The footer's text view is kept and tapped again. Posts go from 4 to 6, and a third tap
		// must change its text to the no-more message.
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		footer.performClick();
		waitFor(() -> posts.getCount() == 6);
		footer.performClick();
		waitFor(() -> "没有更多了".equals(footer.getText().toString()));

		// A pull gesture: down at y 10, moves to y 500 in steps of 100, then up. The refresh must
		// bring the list back to 4 posts, and the footer must load the second page again.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 100; y <= 500; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500, 0));
		waitFor(() -> posts.getCount() == 4);
		footer.performClick();
		waitFor(() -> posts.getCount() == 6);

		// Index 5 in the wrapped adapter is the sixth post, whose tap must pass bbsId "6".
		posts.getView(5, null, list).findViewById(R.id.item_text).performClick();
		assertEquals("6", next(DetailsActivity.class).getStringExtra("bbsId"));
	}

	@Test
	public void headerShortcutsOpenTheirScreens() {
		open(false);
		// ids and screens are paired by index, seven of each; each click must start the screen at
		// the same index.
		int[] ids = { R.id.menu_left, R.id.img_phone, R.id.icon_advice, R.id.icon_doctor, R.id.icon_booking, R.id.icon_lib,
				R.id.information };
		Class<?>[] screens = { PersonalAboutActivity.class, CallActivity.class, ServiceChatActivity.class,
				FamilyDoctorActivity.class, BookManagerActivity.class, LibraryActivity.class, informationActivity.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			next(screens[i]);
		}
		home.findViewById(R.id.menu_right).performClick();
		// The right menu button opens the QR screen with the doctor's ID extra of 11.
		assertEquals(11, next(QRCodeActivity.class).getIntExtra("ID", 0));

		// The users row is changed and UPDATE_DOCTOR_INFO is sent so the header reloads. Status 2
		// gives the in-progress label, and a phone tap then only toasts. Status 0 gives the
		// not-certified label, and a phone tap opens the certification screen.
		JSONObject user = backend.find("users", "id", 1);
		user.put("qualificationStatus", 2);
		MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
		waitFor(() -> "[认证中]".equals(text(R.id.user_call_type)));
		home.findViewById(R.id.img_phone).performClick();
		assertEquals("资格认证中，请等待认证结果", ShadowToast.getTextOfLatestToast());
		user.put("qualificationStatus", 0);
		MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
		waitFor(() -> "[尚未认证]".equals(text(R.id.user_call_type)));
		home.findViewById(R.id.img_phone).performClick();
		next(PersonalApproveActivity.class);
	}

	@Test
	public void failedRequestsLeaveBothTabsEmpty() {
		backend.stop();
		open(false);
		// With every request failing, the name stays empty and no to-do rows are added.
		assertEquals("", text(R.id.user_name));
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.content_today2)).getChildCount());
		SelfFragment me = find(main.getWindow().getDecorView(), SelfFragment.class);
		waitFor(() -> me.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
		assertEquals("", ((TextView) me.findViewById(R.id.self_name)).getText().toString());
		// a sign-in tap before any profile came
		me.findViewById(R.id.img_sign).performClick();
		// A sign-in tap before any profile arrived is expected to show no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
