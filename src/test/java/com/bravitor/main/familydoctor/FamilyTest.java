/*
 * Shared base for the family screen tests, which signs in the seeded doctor before each test. It
 * offers helpers to open FamilyChatActivity on a service and wait for its first load, read rows
 * and text, check the next started activity, and add chat messages to the backend's messages
 * table.
 */
package com.bravitor.main.familydoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the family tests share: the seeded doctor signed in and a family chat opened on a service. */
public abstract class FamilyTest extends BackendTest {
	/**
	 * screen, chat and list are set by open() and stay null until a test calls it.
	 */
	protected ActivityController<FamilyChatActivity> screen;
	protected FamilyChatActivity chat;
	protected ListView list;

	@Before
	public void in() {
		signIn();
	}

	protected void open(int serviceId) {
		Intent i = new Intent().putExtra("SERVICEID", serviceId).putExtra("patientPortraintId", 22).putExtra("TITLE", "张家");
		screen = Robolectric.buildActivity(FamilyChatActivity.class, i).setup();
		chat = screen.get();
		list = (ListView) chat.findViewById(R.id.servicechat_chat_listview);
		// open() returns only after the chat's loading view is GONE, so row() sees the loaded
		// messages.
		waitFor(() -> chat.findViewById(R.id.loadingView).getVisibility() == View.GONE);
	}

	protected View row(int position) {
		// No header offset is applied: position indexes the adapter directly.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static Intent next(Activity from, Class<?> expected) {
		// getNextStartedActivity takes the next recorded start from the queue, so repeated calls
		// check starts in the order the clicks made them.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Adds a message to service 1 in the stand-in, as the patient (or the doctor) sent it. */
	protected JSONObject says(long id, boolean doctor, String content, int type) {
		// Each message is tied to service 1 with no picture; type is passed through, and the map
		// is returned so a test can change it afterwards.
		JSONObject m = new JSONObject();
		m.put("id", id);
		m.put("serviceId", 1);
		m.put("doctor", doctor);
		m.put("picId", 0);
		m.put("content", content);
		m.put("type", type);
		backend.table("family", "messages").add(m);
		return m;
	}
}
