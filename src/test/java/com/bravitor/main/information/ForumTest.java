/*
 * Robolectric tests for the forum: the banner of the list screen, the post detail screen with its
 * web view and its paged comment list, the comment dialog, sharing, and the retry of a page that
 * failed to load. setUp signs in before each test, and the tests use the signed-in session both in
 * the detail URL and as the author of new comments. loadMore clicks the footer of a QLXListView,
 * the same way the library tests do.
 */
package com.bravitor.main.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;
import com.bravitor.main.share.ShareDialog;

import java.util.Map;

import org.canson.QLConstant;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.bravitor.main.library.LibraryTest.loadMore;

public class ForumTest extends BackendTest {

	@Before
	public void setUp() {
		signIn();
	}

	/**
	 * The post id is passed as a String extra named bbsId.
	 */
	private DetailsActivity open(String bbsId) {
		return Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("bbsId", bbsId)).setup().get();
	}

	/** J5: the forum list's banner shows the top post and opens it. */
	@Test
	public void bannerOpensTopPost() {
		informationActivity a = Robolectric.buildActivity(informationActivity.class).setup().get();
		Infor_ListView list = a.findViewById(R.id.information_listview);
		// The list's header view is the banner.
		View banner = list.header;
		// The banner's text and image are filled in separately, so the wait needs both.
		waitFor(() -> ((TextView) banner.findViewById(R.id.banner_text)).getText().length() > 0
				&& ((ImageView) banner.findViewById(R.id.banner_image)).getDrawable() != null);
		assertEquals("流感季节的分诊要点与居家护理建议。", ((TextView) banner.findViewById(R.id.banner_text)).getText().toString());
		banner.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("bbsId"));
	}

	/** J4: the post page, its comments page by page, large text and sharing. */
	@Test
	public void postCommentsAndShare() {
		DetailsActivity a = open("1");
		details_listview list = a.details_listview;
		// The web view is pointed at the serverUrl system property, with the session token and the
		// post id as parameters.
		assertEquals(System.getProperty("serverUrl") + "/bbs/details.action?token=" + QLConstant.token + "&bbsId=1",
				shadowOf(list.webView).getLastLoadedUrl());
		// The page never really loads under Robolectric, so the test calls onPageFinished on the
		// client itself; the wait for five comments follows that call.
		shadowOf(list.webView).getWebViewClient().onPageFinished(list.webView, shadowOf(list.webView).getLastLoadedUrl());
		waitFor(() -> list.GetList().size() == 5);
		assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
		// Row 0 holds the newest comment, and its date carries the 发表于 prefix.
		Map<String, String> newest = list.GetList().get(0);
		assertEquals("陈刚", newest.get("name"));
		assertEquals("请问高危人群需要提前接种疫苗吗？", newest.get("content"));
		assertEquals("发表于2026-12-03 16:15", newest.get("publishdate"));
		// The second page raises the list from 5 comments to 7.
		loadMore(list);
		waitFor(() -> list.GetList().size() == 7);

		// The aa button sets the text zoom of the web view to 150.
		a.findViewById(R.id.aa).performClick();
		assertEquals(150, list.webView.getSettings().getTextZoom());

		a.findViewById(R.id.share).performClick();
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		// The fields of the share dialog are read by reflection; the picture and page URLs are
		// built from the backend address, and the page URL has no token.
		assertEquals("春季流感高发，基层医生如何做好分诊", ReflectionHelpers.getField(share, "title"));
		assertEquals("流感季节的分诊要点与居家护理建议。", ReflectionHelpers.getField(share, "summary"));
		assertEquals(backend.url() + "/bbs/getImage.action?id=21", ReflectionHelpers.getField(share, "picurl"));
		assertEquals(backend.url() + "/bbs/details.action?bbsId=1", ReflectionHelpers.getField(share, "url"));
	}

	/** J4: writing a comment (blank and short ones refused), then the list reloads with it on top. */
	@Test
	public void postComment() {
		// Post 2 starts with one comment.
		DetailsActivity a = open("2");
		details_listview list = a.details_listview;
		waitFor(() -> list.GetList().size() == 1);
		a.findViewById(R.id.details_footer).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		EditText edit = pop.findViewById(R.id.editText1);
		// Text made only of spaces counts as empty.
		edit.setText("   ");
		pop.findViewById(R.id.send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// "很实用" has three characters, below the minimum of five.
		edit.setText("很实用");
		pop.findViewById(R.id.send).performClick();
		assertEquals("评论内容不能少于5个字", ShadowToast.getTextOfLatestToast());
		edit.setText("家庭血压计要定期校准。");
		pop.findViewById(R.id.send).performClick();
		// A comment that is accepted reloads the list: there are now two rows, and the new one,
		// written by the signed-in user 王明, is on top.
		waitFor(() -> list.GetList().size() == 2);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王明", list.GetList().get(0).get("name"));
		assertEquals("家庭血压计要定期校准。", list.GetList().get(0).get("content"));
		// The new comment is appended to the comments table at index 8, with the post id and user
		// id stored as Longs.
		JSONObject saved = (JSONObject) backend.table("forum", "comments").get(8);
		assertEquals(2L, saved.get("bbsId"));
		assertEquals(1L, saved.get("userId"));

		// With the backend stopped, sending a comment shows 发送失败.
		backend.stop();
		a.findViewById(R.id.details_footer).performClick();
		pop = ShadowDialog.getLatestDialog();
		((EditText) pop.findViewById(R.id.editText1)).setText("再补充一点测量的时间。");
		pop.findViewById(R.id.send).performClick();
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J4: a comment page that failed to load is asked for again on the next load. */
	@Test
	public void failedPageIsLoadedAgain() throws Exception {
		// The port is the text after the last colon of the backend URL, so "…:5000" gives 5000.
		int port = Integer.parseInt(backend.url().replaceAll(".*:", ""));
		backend.stop();
		DetailsActivity a = open("1");
		waitFor(() -> "网络连接失败或服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		// Restarting on the same port keeps the screen's base URL valid.
		backend.start(port);
		// After the failed first load, load-more asks for the first page again, so the list fills
		// with that page's five comments, beginning with the newest.
		loadMore(a.details_listview);
		waitFor(() -> a.details_listview.GetList().size() > 0);
		assertEquals(5, a.details_listview.GetList().size());
		assertTrue(a.details_listview.GetList().get(0).get("content").startsWith("请问高危人群"));
	}
}
