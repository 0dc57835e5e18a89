/*
 * Tests for the category picker screen, which lists level-1 categories on the left and the level-2
 * categories of the chosen one on the right. Picking a level-2 entry starts the add screen with
 * that entry's categoryId, and the next button repeats the last valid pick. The names helper
 * rebuilds each row through the list's adapter to read its text, and the first test runs
 * main-looper tasks one at a time so that it can check the right list after every reply.
 */
package com.bravitor.main.generalservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J7: picking a category, level 1 on the left, level 2 of the chosen one on the right. */
public class GeneralServiceLableTest extends BackendTest {

	/**
	 * Builds each row fresh with getView(i, null, list) and returns its text; a list that has no
	 * adapter yet gives an empty list of names.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// A row whose own id is service_type_right_text is a level-2 row and is read directly;
			// any other row is read from its textview child.
			TextView t = (TextView) row.findViewById(row.getId() == R.id.service_type_right_text ? R.id.service_type_right_text : R.id.textview);
			names.add(t.getText().toString());
		}
		return names;
	}

	@Test
	public void levelOneThenLevelTwoOpensTheAddScreen() throws Exception {
		signIn();
		// The stand-in holds every request until the screen has sent both of its level-1 requests;
		// then each reply is run on its own, and the right list must never show level 1.
		final GeneralServiceLableActivity a;
		synchronized (backend) {
			a = Robolectric.buildActivity(GeneralServiceLableActivity.class).setup().get();
		}
		final ListView left = (ListView) a.findViewById(R.id.listView), right = (ListView) a.findViewById(R.id.subListView);
		// For three seconds the loop runs one queued main-looper task at a time, sleeping 10 ms
		// whenever the queue is idle. After each step it checks that the level-1 name 儿童健康 never
		// appears on the right.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) {
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
			else
				Thread.sleep(10);
			assertFalse(names(right).contains("儿童健康"));
		}
		// The left list ends with a blank fifth entry.
		assertEquals("[慢病管理, 儿童健康, 女性健康, 心理咨询, ]", names(left).toString());
		// With no pick made, the right list shows the level-2 entries of the first category.
		assertEquals("[高血压随访, 糖尿病管理, 慢阻肺康复]", names(right).toString());
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());

		// Building rows 1 and 2 starts their icon loads, and the test waits until row 1 shows
		// picture 102.
		final ImageView icon = (ImageView) left.getAdapter().getView(1, null, left).findViewById(R.id.imageview);
		left.getAdapter().getView(2, null, left);
		waitFor(() -> GeneralServiceListTest.shows(icon, 102));

		// The first level-2 entry already exists as a service, so tapping it only toasts; nothing
		// counts as picked, and the next button refuses.
		right.performItemClick(null, 0, 0);
		assertEquals("该服务已经存在，请选择添加其他服务", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.add_my_next).performClick();
		assertEquals("请选择服务类别", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		left.performItemClick(null, 1, 1);
		waitFor(() -> names(right).contains("生长发育评估"));
		// Under 儿童健康, the third entry is 生长发育评估, and picking it starts the add screen with
		// categoryId "23".
		right.performItemClick(null, 2, 2);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(GeneralServiceAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("23", add.getStringExtra("categoryId"));
		a.findViewById(R.id.add_my_next).performClick();
		assertEquals("23", shadowOf(a).getNextStartedActivity().getStringExtra("categoryId"));
	}

	@Test
	public void emptyLevelTwoShowsAPlaceholderThatCannotBePicked() {
		signIn();
		final GeneralServiceLableActivity a = Robolectric.buildActivity(GeneralServiceLableActivity.class).setup().get();
		final ListView left = (ListView) a.findViewById(R.id.listView), right = (ListView) a.findViewById(R.id.subListView);
		waitFor(() -> names(right).contains("高血压随访"));
		// Tapping the blank fifth left entry leaves the right list unchanged, and the next button
		// still refuses.
		left.performItemClick(null, 4, 4);
		assertEquals(3, names(right).size());
		a.findViewById(R.id.add_my_next).performClick();
		assertEquals("请选择服务类别", ShadowToast.getTextOfLatestToast());
		left.performItemClick(null, 3, 3);
		// 心理咨询 has no level-2 entries, so the right list shows a single 暂无数据 row, and tapping that
		// row is refused.
		waitFor(() -> names(right).equals(java.util.Arrays.asList("暂无数据")));
		right.performItemClick(null, 0, 0);
		assertEquals("请选择有数据的服务", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.add_my_next).performClick();
		assertEquals("请选择服务类别", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedRequestToasts() {
		signIn();
		// When the backend is stopped before the screen opens, the failure toast appears and the
		// loading view ends up GONE.
		backend.stop();
		final GeneralServiceLableActivity a = Robolectric.buildActivity(GeneralServiceLableActivity.class).setup().get();
		waitFor(() -> "网络连接失败或服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
	}
}
