package com.bravitor.main.integral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.bravitor.main.library.LibraryTest.loadMore;

public class IntegralTest extends BackendTest {
	private IntegralActivity a;

	@Before
	public void setUp() {
		signIn();
	}

	private void open() {
		a = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		// The first page holds 20 rows.
		waitFor(() -> a.listMaps.size() == 20);
	}

	/** What pulling the list down calls: the rows are cleared and page 1 is asked for. */
	private void pullToRefresh() {
		a.onRefresh();
		// Checked right after the call: the rows are cleared before any reply comes back.
		assertEquals(0, a.listMaps.size());
	}

	/** J6: the total and the newest rows, the next page, the two panels and the rules. */
	@Test
	public void pointsListAndPanels() {
		open();
		assertEquals("120", ((TextView) a.integral_list.headView.findViewById(R.id.jifen)).getText().toString());
		View row = a.integra_adaptr.getView(0, null, a.integral_list);
		assertEquals("2026-11-24", ((TextView) row.findViewById(R.id.time_text)).getText().toString());
		assertEquals("完成图文咨询", ((TextView) row.findViewById(R.id.subjects_text)).getText().toString());
		assertEquals("8", ((TextView) row.findViewById(R.id.score_text)).getText().toString());
		loadMore(a.integral_list);
		// The second page adds 4 rows, which makes 24.
		waitFor(() -> a.listMaps.size() == 24);

		a.mall.performClick();
		// The mall and details panels are shown one at a time.
		assertEquals(View.VISIBLE, a.integra_mall.getVisibility());
		assertEquals(View.GONE, a.integra_details.getVisibility());
		a.details.performClick();
		assertEquals(View.VISIBLE, a.integra_details.getVisibility());
		a.integral_list.rule.performClick();
		assertEquals(Integra_ruleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** J6: after a refresh, loading more goes on from the second page. */
	@Test
	public void refreshStartsFromFirstPage() {
		open();
		pullToRefresh();
		waitFor(() -> a.listMaps.size() == 20);
		loadMore(a.integral_list);
		// Waits for any change. A repeated first page would give 40 rows and fail the check below.
		waitFor(() -> a.listMaps.size() != 20);
		assertEquals(24, a.listMaps.size());
	}

	/** J6: a refresh that fails leaves the list usable, and the next load asks for the first page again. */
	@Test
	public void failedRefresh() throws Exception {
		open();
		int port = Integer.parseInt(backend.url().replaceAll(".*:", ""));
		backend.stop();
		pullToRefresh();
		waitFor(() -> "网络连接失败或服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		// The failed refresh leaves the list empty, not holding the old rows.
		assertEquals(0, a.listMaps.size());
		backend.start(port);
		loadMore(a.integral_list);
		waitFor(() -> a.listMaps.size() > 0);
		// 20 rows means page 1 was asked for. Page 2 would have added only 4.
		assertEquals(20, a.listMaps.size());
	}
}
