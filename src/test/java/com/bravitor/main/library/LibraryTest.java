/*
 * Robolectric tests for the medical library: the search screen with its hot keywords, history and
 * paged results; the entry screen with its modern and old-book explanations; and the error report
 * screen. setUp signs in and points the libraryUrl system property at the backend, and
 * clearSetting removes that property after each test. The static helpers text, rows and loadMore
 * are also used by the forum and points tests.
 */
package com.bravitor.main.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;
import com.bravitor.main.share.ShareDialog;
import com.bravitor.pojo.SearchResultInfo;

import java.time.Duration;

import org.canson.view.listview.QLXListView;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LibraryTest extends BackendTest {

	@Before
	public void setUp() {
		signIn();
		// Library requests read their base address from this property, so the property must be set
		// before any screen is built.
		System.setProperty("libraryUrl", backend.url());
	}

	@After
	public void clearSetting() {
		// Clearing the property keeps a later test from reaching a backend that has already
		// stopped.
		System.clearProperty("libraryUrl");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int rows(ListView list) {
		// Counts only the wrapped adapter, which leaves out the header and footer views that
		// HeaderViewListAdapter adds around the rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Clicks the load-more footer of a QLXListView. */
	public static void loadMore(QLXListView list) {
		// The footer is the last adapter position, and its first child is the view that takes the
		// load-more click.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
	}

	/** J1: hot keywords and history, a search that goes into the history, a result opened, back, the history cleared. */
	@Test
	public void searchOpenAndClearHistory() {
		// The controller is kept so the test can replay a return to this screen later.
		ActivityController<LibraryActivity> c = Robolectric.buildActivity(LibraryActivity.class).setup();
		LibraryActivity a = c.get();
		LinearLayout hot = a.findViewById(R.id.hotLayout), history = a.findViewById(R.id.historyLayout);
		waitFor(() -> hot.getChildCount() > 0 && history.getChildCount() > 0);
		// The hot keywords come in two rows, and each row holds more than one keyword view.
		assertEquals(2, hot.getChildCount());
		assertEquals("感冒", text(hot.getChildAt(0), R.id.search_hot1));
		assertEquals("高血压", text(hot.getChildAt(0), R.id.search_hot2));
		// The history entries start at index 1; after the search, the last of the five children is
		// the control that clears the history.
		assertEquals(4, history.getChildCount());
		assertEquals("糖尿病", text(history.getChildAt(1), R.id.item_text));

		((EditText) a.findViewById(R.id.search_edit)).setText("感冒");
		// Searching hides the search layout, shows the result list, and makes the backend store 感冒
		// as the newest history row.
		a.findViewById(R.id.search).performClick();
		QLXListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, rows(list));
		assertEquals(View.GONE, a.findViewById(R.id.search_layout).getVisibility());
		assertEquals("感冒", ((JSONObject) backend.table("library", "history").get(0)).get("text"));

		// Position 2 is the second result, because of the header; the entry screen receives that
		// result's word, 流行性感冒, not the typed keyword.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(LibraryModernDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("流行性感冒", open.getStringExtra("searchText"));

		// back from the entry: the results are still there, and the history now starts with the search
		c.pause().stop().restart().start().resume();
		// Resuming reloads the history, now five children with 感冒 first, while the results stay as
		// they were.
		waitFor(() -> history.getChildCount() == 5 && a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals(2, rows(list));
		assertEquals("感冒", text(history.getChildAt(1), R.id.item_text));

		// Clearing hides the history, toasts and empties the history table in the backend.
		history.getChildAt(4).performClick();
		waitFor(() -> history.getVisibility() == View.GONE);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.table("library", "history").isEmpty());
	}

	/** J1: load more pages to the end, then a hot keyword starts a new search from its first page. */
	@Test
	public void keywordAfterLoadMoreStartsAgain() {
		// 41 more entries that match 感冒 are added to the 2 already there, 43 in all; pages of 20
		// then show 20, 40 and 43 rows, and the footer reads 没有更多了.
		for (int i = 1; i <= 41; i++) {
			JSONObject e = new JSONObject();
			e.put("word", "感冒" + i);
			e.put("hits", 0L);
			backend.table("library", "entries").add(e);
		}
		LibraryActivity a = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		LinearLayout hot = a.findViewById(R.id.hotLayout);
		waitFor(() -> hot.getChildCount() > 0);
		((EditText) a.findViewById(R.id.search_edit)).setText("感冒");
		a.findViewById(R.id.search).performClick();
		QLXListView list = a.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 20);
		loadMore(list);
		waitFor(() -> rows(list) == 40);
		loadMore(list);
		waitFor(() -> rows(list) == 43);
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("没有更多了", ((TextView) footer.getChildAt(0)).getText().toString());

		// A hot keyword starts a new search from its first page, so the list drops to one row;
		// getItem(1) skips the header at position 0.
		hot.getChildAt(0).findViewById(R.id.search_hot2).performClick();
		waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals(1, rows(list));
		assertEquals("高血压", ((SearchResultInfo) list.getAdapter().getItem(1)).getDescription());
	}

	/** J1 branches: a blank keyword sends nothing, no match after a match, a failed request. */
	@Test
	public void searchBranches() {
		LibraryActivity a = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		EditText edit = a.findViewById(R.id.search_edit);
		// A blank keyword never shows the loading view.
		edit.setText("  ");
		a.findViewById(R.id.search).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());

		edit.setText("感冒");
		a.findViewById(R.id.search).performClick();
		QLXListView list = a.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 2);
		// The keyword 骨折 has no match, so its toast appears and the two earlier rows are cleared.
		edit.setText("骨折");
		a.findViewById(R.id.search).performClick();
		waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals("没有匹配到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list));

		// With the backend stopped, the same search fails with the network toast.
		backend.stop();
		a.findViewById(R.id.search).performClick();
		waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals("网络连接失败或服务器异常", ShadowToast.getTextOfLatestToast());
	}

	/** J2 and J3: an entry's rows, large text, its picture, sharing, the old books, and an error report. */
	@Test
	public void entryAndErrorReport() {
		// Without a DetailType extra, the screen shows the modern explanations of the word.
		LibraryModernDetailActivity a = Robolectric.buildActivity(LibraryModernDetailActivity.class,
				new Intent().putExtra("searchText", "感冒")).setup().get();
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 2);
		assertEquals("感冒", text(a.getWindow().getDecorView(), R.id.menu_title));
		LibraryModernDetailAdapter adapter = (LibraryModernDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View first = adapter.getView(0, null, list), second = adapter.getView(1, null, list);
		assertEquals("《内科学》", text(first, R.id.title));
		// The first row starts open; tapping the second row's title opens it and closes the first,
		// so only one row is open at a time.
		assertEquals(View.VISIBLE, first.findViewById(R.id.desc_view).getVisibility());
		second.findViewById(R.id.title_layout).performClick();
		assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.desc_view).getVisibility());
		assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.desc_view).getVisibility());

		// menu_right1 toggles the text size, and after two clicks the sizes differ by a ratio of
		// 20 to 16.
		a.findViewById(R.id.menu_right1).performClick();
		float big = ((TextView) adapter.getView(0, null, list).findViewById(R.id.title)).getTextSize();
		a.findViewById(R.id.menu_right1).performClick();
		assertEquals(20f / 16f, big / ((TextView) adapter.getView(0, null, list).findViewById(R.id.title)).getTextSize(), 0.01);

		// The picture sits in the header row, at position 0 of the outer adapter.
		ImageView pic = list.getAdapter().getView(0, null, list).findViewById(R.id.pic);
		waitFor(() -> pic.getDrawable() != null);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The footer gives the number of old books that explain the word, here 2.
		assertEquals("查看2本古籍上的解释>>", text(footer, R.id.show_old_detail));

		a.findViewById(R.id.menu_right).performClick();
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals("感冒", ReflectionHelpers.getField(share, "title"));
		assertEquals("感冒是鼻腔、咽喉的急性炎症，多由病毒引起。", ReflectionHelpers.getField(share, "summary"));
		// The share picture URL points under /static/library/pic/ on the backend.
		assertEquals(backend.url() + "/static/library/pic/%E6%84%9F%E5%86%92.jpg", ReflectionHelpers.getField(share, "picurl"));
		share.dismiss();

		// the old books' explanations of the same word
		footer.findViewById(R.id.show_old_detail).performClick();
		// The footer was built before sharing; clicking it starts this screen again with
		// DetailType 1, for the old books, and that intent is used to build the second screen.
		Intent old = shadowOf(a).getNextStartedActivity();
		assertEquals(1, old.getIntExtra("DetailType", 0));
		LibraryModernDetailActivity b = Robolectric.buildActivity(LibraryModernDetailActivity.class, old).setup().get();
		ListView oldList = b.findViewById(R.id.listview);
		waitFor(() -> rows(oldList) == 2);
		// Old-book rows hide the picture.
		assertEquals(View.GONE, oldList.getAdapter().getView(0, null, oldList).findViewById(R.id.pic).getVisibility());
		View row = ((HeaderViewListAdapter) oldList.getAdapter()).getWrappedAdapter().getView(0, null, oldList);
		assertEquals("《伤寒论》", text(row, R.id.title));

		// J3: report an error in that book's entry
		row.findViewById(R.id.fixBtn).performClick();
		// The report screen is built from the intent that fixBtn started, and for this old book it
		// offers one row of error positions.
		Intent fix = shadowOf(b).getNextStartedActivity();
		LibraryFixActivity f = Robolectric.buildActivity(LibraryFixActivity.class, fix).setup().get();
		LinearLayout positions = f.findViewById(R.id.position_view);
		waitFor(() -> positions.getChildCount() == 1);
		assertEquals("《伤寒论》", text(f.getWindow().getDecorView(), R.id.titleText));
		// Submitting with no position picked is refused.
		f.findViewById(R.id.ok).performClick();
		assertEquals("请选择报错的位置!", ShadowToast.getTextOfLatestToast());
		// Each picked position is stored with a comma after it, so picking two gives "原文,释义,".
		positions.getChildAt(0).findViewById(R.id.search_hot1).performClick();
		positions.getChildAt(0).findViewById(R.id.search_hot3).performClick();
		((EditText) f.findViewById(R.id.fixEdit)).setText("出处卷次有误");
		f.findViewById(R.id.ok).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReportErrorSucDialog);
		JSONObject report = (JSONObject) backend.table("library", "reports").get(0);
		assertEquals(101L, report.get("bookId"));
		assertEquals("原文,释义,", report.get("errorWhere"));
		assertEquals("出处卷次有误", report.get("errorDescription"));
		// After the success dialog, one second of main-looper time lets the screen finish itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(f.isFinishing());
	}

	/** J3 branch: the report is refused when the request fails. */
	@Test
	public void failedReport() {
		// The report screen is started directly for a modern book, which gives two rows of
		// positions; a position is picked and then the backend is stopped, so the submit fails
		// with its toast once loading ends.
		LibraryFixActivity f = Robolectric.buildActivity(LibraryFixActivity.class, new Intent().putExtra("BookId", 4)
				.putExtra("BookTitle", "《内科学》").putExtra("BookType", "病症").putExtra("isOldBook", false)).setup().get();
		LinearLayout positions = f.findViewById(R.id.position_view);
		waitFor(() -> positions.getChildCount() == 2);
		positions.getChildAt(1).findViewById(R.id.search_hot2).performClick();
		backend.stop();
		f.findViewById(R.id.ok).performClick();
		waitFor(() -> f.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals("提交失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
