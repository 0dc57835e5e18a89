/*
 * Backend stand-in (see Backend): forum posts and comments (/bbs/*) and points. The top post fills
 * the list's banner; a post's page is a small HTML page of its text; comments come newest first;
 * the points list is the caller's score rows, with the user's score as the total.
 */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class ForumApi {

	static void register(final Backend b) {
		final JSONArray posts = b.table("forum", "posts");
		final JSONArray comments = b.table("forum", "comments");
		b.route("/bbs/topArticle.action", r -> {
			for (Object o : posts) {
				JSONObject p = (JSONObject) o;
				if (Boolean.TRUE.equals(p.get("top")))
					return Backend.ok("summary", p.get("summary"), "pic_large_file_id", String.valueOf(p.get("picId")),
							"bbsId", String.valueOf(p.get("id")));
			}
			return Backend.fail("暂无置顶文章");
		});
		b.route("/bbs/getImage.action", r -> b.picture(r.get("id")));
		b.route("/bbs/getHeadImage.action", r -> b.picture(r.get("picId")));
		b.route("/bbs/details.action", r -> {
			JSONObject p = Backend.find(posts, "id", r.get("bbsId"));
			if (p == null)
				return "<html><body><p>帖子不存在</p></body></html>";
			return "<html><head><meta charset=\"utf-8\"><title>" + p.get("description") + "</title></head><body><h3>"
					+ p.get("description") + "</h3><p>" + p.get("publishdate") + "</p>" + p.get("content") + "</body></html>";
		});
		b.route("/bbs/commentList.action", r -> {
			JSONObject p = Backend.find(posts, "id", r.get("bbsId"));
			if (p == null)
				return Backend.fail("帖子不存在");
			JSONArray mine = new JSONArray();
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject c = (JSONObject) comments.get(i);
				if (p.get("id").equals(c.get("bbsId"))) {
					JSONObject item = new JSONObject();
					for (String k : new String[] { "picId", "name", "publishdate", "content" })
						item.put(k, c.get(k));
					mine.add(item);
				}
			}
			return Backend.ok("list", page(mine, r.getInt("page", 1), r.getInt("rows", 5)),
					"title", p.get("description"), "summary", p.get("summary"),
					"picurl", b.url() + "/bbs/getImage.action?id=" + p.get("picId"),
					"bbsurl", b.url() + "/bbs/details.action?bbsId=" + p.get("id"));
		});
		b.route("/bbs/addComment.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONObject p = Backend.find(posts, "id", r.get("bbsId"));
			if (p == null)
				return Backend.fail("帖子不存在");
			String content = r.get("content") == null ? "" : r.get("content").trim();
			if (content.isEmpty())
				return Backend.fail("评论内容不能为空");
			JSONObject c = new JSONObject();
			c.put("id", Backend.nextId(comments));
			c.put("bbsId", p.get("id"));
			c.put("userId", r.user.get("id"));
			c.put("name", r.user.get("name"));
			c.put("picId", r.user.get("portraitId"));
			c.put("content", content);
			c.put("publishdate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
			comments.add(c);
			return Backend.ok("jht_error_msg", "发送成功");
		});
		b.route("/personCenter/scoreList.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONArray mine = new JSONArray();
			for (Object o : b.table("forum", "scores")) {
				JSONObject s = (JSONObject) o;
				if (r.user.get("id").equals(s.get("userId"))) {
					JSONObject item = new JSONObject();
					for (String k : new String[] { "dataTime", "subjects", "score" })
						item.put(k, s.get(k));
					mine.add(0, item);
				}
			}
			return Backend.ok("jifen", String.valueOf(r.user.get("score")), "list", page(mine, r.getInt("page", 1), r.getInt("rows", 20)));
		});
	}

	/** The rows of one page (pages count from 1). */
	static JSONArray page(JSONArray all, int page, int rows) {
		JSONArray list = new JSONArray();
		for (int i = Math.max(page - 1, 0) * rows; i < all.size() && list.size() < rows; i++)
			list.add(all.get(i));
		return list;
	}
}
