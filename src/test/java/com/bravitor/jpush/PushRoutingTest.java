/*
 * Sends JPush broadcasts for notifications to the app and checks which screen the receiver starts,
 * with which extras and flags. push clears screens already started, broadcasts the action with the
 * JSON extra and notification id 7, idles the main looper so the receiver runs, and returns the
 * screen started or null. opened wraps push for the opened-notification action, builds the JSON
 * from a turnPage and extra fields, and requires exactly the new-task and clear-top flags. Later
 * tests build the started screens to check the booking tab chosen and the system notification
 * page.
 */
package com.bravitor.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravitor.BackendTest;
import com.bravitor.main.Balance.BalanceActivity;
import com.bravitor.main.R;
import com.bravitor.main.activity.BookManagerActivity;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.main.activity.NotificationActivity;
import com.bravitor.main.familydoctor.FamilyChatActivity;
import com.bravitor.main.familydoctor.FamilyDoctorActivity;
import com.bravitor.main.integral.IntegralActivity;
import com.bravitor.main.servicechat.ServiceChatActivity;
import com.bravitor.main.servicechat.ServiceChat_chatActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A tapped push notification, sent as the JPush SDK's broadcast to the app, and the page it may open. */
public class PushRoutingTest extends BackendTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends the broadcast and returns the activity started from it, or null. */
	private Intent push(String action, String json) {
		// Clears earlier started intents so a screen from a previous push is not taken for this
		// one.
		shadowOf(app).clearNextStartedActivities();
		Intent i = new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, json).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		app.sendBroadcast(i);
		// The receiver runs from the main looper, which must be idled before reading what was
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent opened(String turnPage, String more) {
		// more is appended inside the object, so it must start with a comma, as in ,"pushId":2.
		Intent started = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"turnPage\":\"" + turnPage + "\"" + more + "}");
		// Compared with equals, so any further flag on the intent also fails.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
		return started;
	}

	private static void assertOpens(Class<?> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	@Test
	public void eachPageOfAnOpenedNotification() {
		Intent i = opened("图文咨询聊天页面", ",\"serviceId\":12");
		assertOpens(ServiceChat_chatActivity.class, i);
		assertEquals(12, i.getIntExtra("serviceId", 0));
		assertOpens(ServiceChatActivity.class, opened("图文咨询列表", ""));
		// serviceId given as the string "5" must arrive as the int extra SERVICEID.
		i = opened("家庭医生聊天页面", ",\"serviceId\":\"5\",\"patientPortraintId\":33");
		assertOpens(FamilyChatActivity.class, i);
		assertEquals(5, i.getIntExtra("SERVICEID", 0));
		assertEquals(33, i.getIntExtra("patientPortraintId", 0));
		assertOpens(FamilyDoctorActivity.class, opened("家庭医生列表", ""));
		assertOpens(BalanceActivity.class, opened("钱包余额页面", ""));
		assertOpens(IntegralActivity.class, opened("积分明细页面", ""));
		i = opened("个人中心页面", "");
		assertOpens(MainActivity.class, i);
		assertTrue(i.getBooleanExtra("TO_USER_CENTER", false));
		i = opened("系统通知页面", ",\"pushId\":2");
		assertOpens(NotificationActivity.class, i);
		assertEquals(2, i.getIntExtra("pushId", 0));
	}

	@Test
	public void bookingPushesOpenTheirTab() {
		signIn();
		Intent i = opened("全部预约列表", "");
		assertOpens(BookManagerActivity.class, i);
		// BookManagerActivity keeps its pager in a static field, so the tab is read from there
		// once the screen is built.
		Robolectric.buildActivity(BookManagerActivity.class, i).setup();
		// The push for the list of all bookings selects page 4; the one for tomorrow's bookings
		// below selects page 1.
		assertEquals(4, BookManagerActivity.viewpager.getCurrentItem());
		i = opened("明天预约列表", "");
		assertOpens(BookManagerActivity.class, i);
		BookManagerActivity tomorrow = Robolectric.buildActivity(BookManagerActivity.class, i).setup().get();
		assertEquals(1, BookManagerActivity.viewpager.getCurrentItem());
		// The second child of the title bar is tomorrow's tab, which must be drawn in the selected
		// color.
		TextView tab = (TextView) ((android.widget.LinearLayout) tomorrow.findViewById(R.id.bookmanager_title)).getChildAt(1);
		assertEquals(tomorrow.getResources().getColor(R.color.bookmanager_title_select), tab.getCurrentTextColor());
	}

	@Test
	public void otherPushesOpenNothing() {
		// An unknown page, text that is not JSON, and the received-notification and message
		// actions all start nothing.
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"turnPage\":\"别的页面\"}"));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "不是JSON"));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"turnPage\":\"图文咨询列表\"}"));
		assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"turnPage\":\"图文咨询列表\"}"));
	}

	@Test
	public void systemNotificationPageShowsTheMessage() throws Exception {
		Intent i = opened("系统通知页面", ",\"pushId\":1");
		NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, i).setup().get();
		WebView web = (WebView) n.findViewById(R.id.webView1);
		// The page is loaded from the backend with pushId as a query parameter; fetching the same
		// URL checks that it holds the notice's text.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(backend.url() + "/personCenter/pushMessage.action?pushId=1", url);
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(page, page.contains("系统维护通知") && page.contains("本周六凌晨2点至4点系统维护"));
		// The loading view stays until the page reports it finished; the test calls the client's
		// onPageFinished itself to hide it.
		assertEquals(View.VISIBLE, n.findViewById(R.id.loadingView).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, n.findViewById(R.id.loadingView).getVisibility());
		n.findViewById(R.id.head_back).performClick();
		assertTrue(n.isFinishing());
	}
}
