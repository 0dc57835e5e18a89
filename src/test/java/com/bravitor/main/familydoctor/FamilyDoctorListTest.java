/*
 * Tests FamilyDoctorActivity, the list of family services, against the backend's family services
 * table. Each test seeds, clears or stops the backend before open() builds the activity, then
 * waits for the rows or for the loading view to go. The main test checks row contents, loading a
 * second page from the footer, that returning to the screen reloads from page one, and that
 * tapping a row starts the chat with that service's extras. Other tests cover a recycled row's
 * portrait, an empty table and a failed request.
 */
package com.bravitor.main.familydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.bravitor.main.R;

import org.canson.view.listview.QLXListView;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J1: the family-doctor service list (FamilyDoctorActivity). */
public class FamilyDoctorListTest extends FamilyTest {
	/**
	 * A field so the restart and the later list() calls act on the same controller.
	 */
	private ActivityController<FamilyDoctorActivity> families;

	private QLXListView open() {
		families = Robolectric.buildActivity(FamilyDoctorActivity.class).setup();
		return list();
	}

	/**
	 * Looked up from the current activity on each call, so it still finds the list after a
	 * restart.
	 */
	private QLXListView list() {
		return (QLXListView) families.get().findViewById(R.id.listview);
	}

	/** Rows without the list's header and footer. */
	private static int rows(QLXListView list) {
		// Example: one header, ten families and a footer give an adapter count of 12, and this
		// returns 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void loaded() {
		waitFor(() -> families.get().findViewById(R.id.loadingView).getVisibility() == View.GONE);
	}

	@Test
	public void pagesShowTheFamiliesAndARowOpensItsChat() {
		JSONArray services = backend.table("family", "services");
		// Adds nine services, ids 4 to 12, each a renamed copy of the second table row. With the
		// seeded ones that makes twelve, which the expected 10 and then 12 rows show needs two
		// pages.
		for (int i = 4; i <= 12; i++) {
			// Copied into a new map each time so every added service is its own object, and
			// renaming one does not rename the others.
			JSONObject s = new JSONObject((JSONObject) services.get(1));
			s.put("serviceId", i);
			s.put("familyname", "家庭" + i);
			services.add(s);
		}
		QLXListView list = open();
		waitFor(() -> rows(list) == 10);
		ListAdapter a = list.getAdapter();
		// Adapter position 1 is the first family, because position 0 is the header.
		View row = a.getView(1, null, list);
		assertEquals("张家", text(row, R.id.family_title));
		assertEquals("2099-12-31", text(row, R.id.time));
		assertEquals("2", text(row, R.id.family_num));
		assertEquals(View.GONE, a.getView(2, null, list).findViewById(R.id.family_num).getVisibility());
		LinearLayout members = (LinearLayout) row.findViewById(R.id.family_member_view);
		assertEquals(2, members.getChildCount());
		assertEquals("张伟:", text(members.getChildAt(0), R.id.name));
		assertEquals("青霉素过敏 高血压", text(members.getChildAt(0), R.id.desc));
		assertEquals(View.GONE, members.getChildAt(1).findViewById(R.id.bodyType).getVisibility());

		// the footer asks for page 2, which holds the last two families
		((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
		waitFor(() -> rows(list) == 12);
		assertEquals("家庭12", text(list.getAdapter().getView(12, null, list), R.id.family_title));

		// coming back to the screen starts again at page 1 instead of adding page 2 once more
		families.pause().stop().restart().start().resume();
		loaded();
		assertEquals(10, rows(list()));

		// Position 1 is the first family, whose service id, portrait id and title must reach the
		// chat intent.
		list().performItemClick(null, 1, list().getItemIdAtPosition(1));
		Intent chat = next(families.get(), FamilyChatActivity.class);
		assertEquals(1, chat.getIntExtra("SERVICEID", 0));
		assertEquals(22, chat.getIntExtra("patientPortraintId", 0));
		assertEquals("张家", chat.getStringExtra("TITLE"));
	}

	@Test
	public void aRecycledRowDoesNotKeepTheEarlierFamilysPortrait() {
		// Service 2 is given no portrait. Row 1's view loads a portrait, then is passed as
		// convertView for position 2. The reused view must show the second family and no drawable
		// left over from the first.
		backend.find(backend.table("family", "services"), "serviceId", 2).put("picId", 0);
		QLXListView list = open();
		loaded();
		View row = list.getAdapter().getView(1, null, list);
		ImageView portrait = (ImageView) row.findViewById(R.id.img_user);
		waitFor(() -> portrait.getDrawable() != null);
		list.getAdapter().getView(2, row, list);
		assertEquals("李家", text(row, R.id.family_title));
		assertNull(portrait.getDrawable());
	}

	@Test
	public void noFamiliesShowsTheEmptyText() {
		// Emptied before the activity is built, so its first reply holds no families.
		backend.table("family", "services").clear();
		open();
		loaded();
		assertEquals(View.VISIBLE, families.get().findViewById(R.id.no_text).getVisibility());
	}

	@Test
	public void aFailedRequestSaysSo() {
		// Stopped before opening, so the very first request fails and the failure toast is
		// expected.
		backend.stop();
		open();
		loaded();
		assertEquals("网络连接失败或服务器异常", ShadowToast.getTextOfLatestToast());
	}
}
