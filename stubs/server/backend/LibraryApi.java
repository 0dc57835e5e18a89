/*
 * Backend stand-in (see Backend): the medical library (/knowledge/*). Entries hold their modern and
 * old books' explanations; opening an entry counts towards the hot keywords; a search is kept in the
 * caller's history; error reports are stored. It also serves the entry pictures that the app asks
 * of the library's picture host (/static/library/pic/<word>.jpg).
 */
package backend;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class LibraryApi {
	/** Hot keywords shown: three rows of three. */
	private static final int HOT = 9;

	static void register(final Backend b) {
		final JSONArray entries = b.table("library", "entries");
		final JSONArray history = b.table("library", "history");
		b.route("/knowledge/hotSearch.action", r -> {
			List<JSONObject> byHits = new ArrayList<JSONObject>();
			for (Object o : entries)
				byHits.add((JSONObject) o);
			byHits.sort((x, y) -> Long.compare(((Number) y.get("hits")).longValue(), ((Number) x.get("hits")).longValue()));
			JSONArray list = new JSONArray();
			for (int i = 0; i < byHits.size() && i < HOT; i++)
				list.add(byHits.get(i).get("word"));
			return Backend.ok("list", list);
		});
		b.route("/knowledge/historySearch.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONArray list = new JSONArray();
			for (Object o : history)
				if (r.user.get("id").equals(((JSONObject) o).get("userId")))
					list.add(((JSONObject) o).get("text"));
			return Backend.ok("list", list);
		});
		b.route("/knowledge/delSearch.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			history.removeIf(o -> r.user.get("id").equals(((JSONObject) o).get("userId")));
			return Backend.ok("jht_error_msg", "清除成功");
		});
		b.route("/knowledge/searchList.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			String text = r.get("searchText") == null ? "" : r.get("searchText").trim();
			if (text.isEmpty())
				return Backend.fail("请输入搜索内容");
			int page = r.getInt("page", 1), rows = r.getInt("rows", 20);
			if (page <= 1) {
				// a new search goes to the top of the caller's history, once
				history.removeIf(o -> r.user.get("id").equals(((JSONObject) o).get("userId"))
						&& text.equals(((JSONObject) o).get("text")));
				JSONObject h = new JSONObject();
				h.put("userId", r.user.get("id"));
				h.put("text", text);
				history.add(0, h);
			}
			JSONArray found = new JSONArray();
			for (Object o : entries) {
				String word = (String) ((JSONObject) o).get("word");
				if (word.contains(text)) {
					JSONObject item = new JSONObject();
					item.put("description", word);
					found.add(item);
				}
			}
			return Backend.ok("list", ForumApi.page(found, page, rows));
		});
		b.route("/knowledge/newDescription.action", r -> detail(b, r.get("searchText"), "books", true));
		b.route("/knowledge/oldDescription.action", r -> detail(b, r.get("searchText"), "oldBooks", false));
		b.route("/knowledge/getPosition.action", r -> {
			for (Object o : b.table("library", "positions")) {
				JSONObject p = (JSONObject) o;
				if (p.get("bookType").equals(r.get("bookType")) && p.get("isOldBook").toString().equals(r.get("isOldBook")))
					return Backend.ok("list", p.get("list"));
			}
			return Backend.ok("list", new JSONArray());
		});
		b.route("/knowledge/reportError.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			if (book(entries, r.getInt("bookId", 0)) == null)
				return Backend.fail("词条不存在");
			if (r.get("errorWhere") == null || r.get("errorWhere").isEmpty())
				return Backend.fail("请选择报错的位置");
			JSONArray reports = b.table("library", "reports");
			JSONObject report = new JSONObject();
			report.put("id", Backend.nextId(reports));
			report.put("userId", r.user.get("id"));
			report.put("bookId", (long) r.getInt("bookId", 0));
			report.put("errorWhere", r.get("errorWhere"));
			report.put("errorDescription", r.get("errorDescription"));
			reports.add(report);
			return Backend.ok("jht_error_msg", "提交成功");
		});
		for (Object o : entries) {
			final JSONObject e = (JSONObject) o;
			b.route("/static/library/pic/" + e.get("word") + ".jpg", r -> b.picture(String.valueOf(e.get("picId"))));
		}
	}

	/** One entry's explanations from the modern or the old books; opening a modern one counts as a hit. */
	private static JSONObject detail(Backend b, String word, String books, boolean hit) throws Exception {
		JSONObject e = Backend.find(b.table("library", "entries"), "word", word);
		if (e == null)
			return Backend.fail("没有找到该词条");
		if (hit)
			e.put("hits", ((Number) e.get("hits")).longValue() + 1);
		return Backend.ok("list", e.get(books), "type", e.get("type"),
				"oldBookNum", String.valueOf(((JSONArray) e.get("oldBooks")).size()),
				"picurl", b.url() + "/static/library/pic/" + word + ".jpg", "title", word, "summary", e.get("summary"),
				"url", b.url() + "/knowledge/newDescription.action?searchText=" + URLEncoder.encode(word, "UTF-8"));
	}

	private static JSONObject book(JSONArray entries, int bookId) {
		for (Object o : entries) {
			JSONObject e = (JSONObject) o;
			JSONObject found = Backend.find((JSONArray) e.get("books"), "bookId", bookId);
			if (found == null)
				found = Backend.find((JSONArray) e.get("oldBooks"), "bookId", bookId);
			if (found != null)
				return found;
		}
		return null;
	}
}
