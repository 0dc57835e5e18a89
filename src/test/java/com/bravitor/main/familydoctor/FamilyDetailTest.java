/*
 * Drives FamilyDetailActivity against the seeded backend data and checks both of its pager tabs.
 * Each test builds the activity through detail(tab) with the family title, service id 1 and the
 * starting tab as extras. It then reads rows through page(), which waits for the loading view to
 * go before returning the list. The archives tests edit the first member's diagnosis in the dialog
 * and check the row, the backend's members table and the toasts. Other tests cover a member with
 * no sex field, a recreated screen and the records tab.
 */
package com.bravitor.main.familydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bravitor.main.R;

import org.canson.view.listview.QLXListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8, J9: a family's member details (FamilyDetailActivity): archives with the diagnosis dialog, records. */
public class FamilyDetailTest extends FamilyTest {
	/**
	 * Kept as a field so a test can recreate the same activity; detail must be read again
	 * afterwards because the controller then holds a new instance.
	 */
	private ActivityController<FamilyDetailActivity> details;
	private FamilyDetailActivity detail;

	/**
	 * setup() takes the activity through create, start and resume before the pager is looked up;
	 * tab 0 is the archives page and tab 1 the records page.
	 */
	private ViewPager detail(int tab) {
		Intent i = new Intent().putExtra("TITLE", "张家").putExtra("SERVICEID", 1).putExtra("TAB", tab);
		details = Robolectric.buildActivity(FamilyDetailActivity.class, i).setup();
		detail = details.get();
		return (ViewPager) detail.findViewById(R.id.main_viewpager);
	}

	/** The page's list once its reply is in (the loading view hidden). */
	private static QLXListView page(View page) {
		// The list can be empty until its reply is applied, so rows are only read once the loading
		// view is GONE.
		waitFor(() -> page.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return (QLXListView) page.findViewById(R.id.listview);
	}

	private static View row(ListView list, int position) {
		// The wrapping adapter counts header views, so a data position is shifted past them: with
		// one header, position 0 fetches adapter index 1. Passing a null convertView builds a
		// fresh row on each call, so a row fetched earlier never changes; a later update has to be
		// checked on a newly fetched row.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void theArchivesShowAndTheDiagnosisIsEditedOrRefused() {
		ViewPager pager = detail(0);
		assertEquals("张家", text(detail, R.id.menu_title));
		QLXListView list = page(pager.getChildAt(0));
		View first = row(list, 0);
		assertEquals("张伟 男/42岁", text(first, R.id.name));
		assertEquals("高血压", text(first, R.id.desc));
		assertEquals(View.VISIBLE, first.findViewById(R.id.body_layout).getVisibility());
		View second = row(list, 1);
		assertEquals("刘芳 女/39岁", text(second, R.id.name));
		assertEquals(View.GONE, second.findViewById(R.id.body_layout).getVisibility());

		// The dialog opens prefilled with the member's current diagnosis, as the next assertion
		// expects.
		first.findViewById(R.id.add_archives).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.archives_edit);
		assertEquals("高血压", edit.getText().toString());
		// Whitespace-only input counts as empty: confirming gives the prompt toast and sends
		// nothing.
		edit.setText("  ");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("请先输入诊断内容", ShadowToast.getTextOfLatestToast());

		edit.setText("高血压二级");
		dialog.findViewById(R.id.button1).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!dialog.isShowing());
		// The change is checked where it is stored, in the members row with id 1, as well as on
		// screen.
		assertEquals("高血压二级", backend.find(backend.table("family", "members"), "id", 1).get("diagnoseResult"));
		waitFor(() -> "高血压二级".equals(text(row(list, 0), R.id.desc)));

		// a failed edit keeps the dialog open; the other button closes it
		row(list, 0).findViewById(R.id.add_archives).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// The backend is stopped only after the dialog is open, so this confirm is the request
		// that fails; the dialog must still be showing afterwards, and button2 dismisses it.
		backend.stop();
		again.findViewById(R.id.button1).performClick();
		waitFor(() -> "修改失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(again.isShowing());
		again.findViewById(R.id.button2).performClick();
		assertTrue(!again.isShowing());
	}

	@Test
	public void anArchiveWithNoSexShowsItAsUnknown() {
		// Removing the key before the activity is built makes the reply carry no sex, and the name
		// line is expected to show the unknown label in its place.
		backend.find(backend.table("family", "members"), "id", 1).remove("sex");
		QLXListView list = page(detail(0).getChildAt(0));
		assertEquals("张伟 未知/42岁", text(row(list, 0), R.id.name));
	}

	@Test
	public void aRecreatedScreenShowsOneDetailPageOfTheSameFamily() {
		detail(0);
		// After recreate() the content container must hold exactly one child, so the detail page
		// is not added twice, and the list still loads the same family.
		details.recreate();
		detail = details.get();
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.content_fragment)).getChildCount());
		QLXListView list = page(((ViewPager) detail.findViewById(R.id.main_viewpager)).getChildAt(0));
		assertEquals("张伟 男/42岁", text(row(list, 0), R.id.name));
	}

	@Test
	public void theRecordsTabListsTheDiagnosisRecords() {
		// Starting on tab 1 lands on the records page; main_btn_ll switches to item 0 and
		// self_btn_ll back to item 1.
		ViewPager pager = detail(1);
		assertEquals(1, pager.getCurrentItem());
		detail.findViewById(R.id.main_btn_ll).performClick();
		assertEquals(0, pager.getCurrentItem());
		detail.findViewById(R.id.self_btn_ll).performClick();
		assertEquals(1, pager.getCurrentItem());
		View records = null;
		// The pager's child order need not follow its item order, so the records page is found by
		// type, not by index.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof FamilyRecordView)
				records = pager.getChildAt(i);
		QLXListView list = page(records);
		// Header and footer are subtracted so only the two diagnosis records are counted.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View first = row(list, 0);
		assertEquals("张伟", text(first, R.id.name));
		assertEquals("头痛三天，血压150/95", text(first, R.id.desc));
		assertEquals("2024-03-02 10:20", text(first, R.id.time));
	}
}
