/*
 * Backend stand-in (see Backend): the home and "me" tabs (/index/*, the profile summary, sign-in,
 * do-not-disturb switch, update check) and the update server's download (/dt/<url>, under the
 * host that the app's "updateHost" setting names).
 */
package backend;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class HomeApi {
	/** Points that a day's sign-in earns. */
	private static final int SIGN_SCORE = 5;
	/** The home page shows this many to-do items; "more" shows them all. */
	private static final int HOME_TODOS = 4;

	static void register(final Backend b) {
		b.route("/index/getPortrait.action", r -> b.picture(r.get("id")));
		b.route("/personCenter/getmyPortrait.action", r -> b.picture(r.get("portraitId")));
		b.route("/personCenter/doctorInfo.action", r -> {
			JSONObject u = r.user;
			if (u == null)
				return Backend.fail("请先登录");
			String today = java.time.LocalDate.now().toString();
			return Backend.ok("portraitId", u.get("portraitId"), "phone", u.get("phone"), "name", u.get("name"),
					"hospital", u.get("hospital"), "introduction", u.get("introduction"),
					"signStatus", today.equals(u.get("signDate")) ? "1" : "0", "balance", u.get("balance"),
					"score", u.get("score"), "seniorityStatus", String.valueOf(u.get("qualificationStatus")),
					"imageTextChat", u.get("imageTextChat"), "inServicePhone", String.valueOf(u.get("inServicePhone")),
					"familyDoctorWeek", u.get("familyDoctorWeek"), "familyDoctorMonth", u.get("familyDoctorMonth"),
					"appointmentSpecial", u.get("appointmentSpecial"), "enablePeace", String.valueOf(u.get("enablePeace")));
		});
		b.route("/index/doctorInfo.action", r -> {
			JSONObject u = r.user;
			if (u == null)
				return Backend.fail("请先登录");
			long orders = 0;
			for (Object o : b.table("bookings", "orders"))
				if (Boolean.TRUE.equals(((JSONObject) o).get("unread")) && BookingApi.mine((JSONObject) o, u))
					orders++;
			return Backend.ok("name", u.get("name"), "hospital", u.get("hospital"), "portraitId", u.get("portraitId"),
					"inServicePhone", u.get("inServicePhone"), "qualificationStatus", u.get("qualificationStatus"),
					"tag", u.get("tag"), "alias", u.get("alias"),
					"familychatNoReader", String.valueOf(sum(b.table("family", "services"), "familychatNoReader", u)),
					"serivcechatNoReader", String.valueOf(sum(b.table("serviceChat", "services"), "serivcechatNoReader", u)),
					"orderNoReader", String.valueOf(orders));
		});
		b.route("/index/waitDoList.action", r -> r.user == null ? Backend.fail("请先登录")
				: Backend.ok("list", todos(b, r.user, 0, HOME_TODOS)));
		b.route("/todayDo/doList.action", r -> r.user == null ? Backend.fail("请先登录")
				: Backend.ok("list", todos(b, r.user, r.getInt("Typeid", 0), Integer.MAX_VALUE)));
		b.route("/index/bbsList.action", r -> {
			JSONArray posts = b.table("forum", "posts"), list = new JSONArray();
			int rows = r.getInt("rows", 10), from = (r.getInt("page", 1) - 1) * rows;
			for (int i = Math.max(from, 0); i < posts.size() && i < from + rows; i++) {
				JSONObject p = (JSONObject) posts.get(i), item = new JSONObject();
				item.put("id", p.get("id"));
				item.put("description", p.get("description"));
				list.add(item);
			}
			return Backend.ok("list", list);
		});
		b.route("/personCenter/setSign.action", r -> {
			JSONObject u = r.user;
			if (u == null)
				return Backend.fail("请先登录");
			String today = java.time.LocalDate.now().toString();
			if (today.equals(u.get("signDate")))
				return Backend.fail("今天已经签过到了");
			u.put("signDate", today);
			u.put("score", String.valueOf(Long.parseLong(String.valueOf(u.get("score"))) + SIGN_SCORE));
			return Backend.ok("jht_error_msg", "签到成功，积分+" + SIGN_SCORE);
		});
		b.route("/personCenter/changePeaceSatus.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			String on = r.get("peaceStatus");
			if (!"true".equals(on) && !"false".equals(on))
				return Backend.fail("参数错误");
			r.user.put("enablePeace", Boolean.valueOf(on));
			return Backend.ok("jht_error_msg", "true".equals(on) ? "免打扰已开启" : "免打扰已关闭");
		});
		b.route("/personCenter/checkAppVersion.action", r -> {
			JSONArray releases = b.table("home", "releases");
			if (releases.isEmpty())
				return Backend.ok("version", "", "url", "");
			final JSONObject latest = (JSONObject) releases.get(releases.size() - 1);
			// the update server offers the latest release's package at /dt/<url>
			b.route("/dt/" + latest.get("url"), d -> Files.readAllBytes(Paths.get(String.valueOf(latest.get("file")))));
			return Backend.ok("version", latest.get("version"), "url", latest.get("url"));
		});
	}

	private static long sum(JSONArray table, String field, JSONObject user) {
		long n = 0;
		for (Object o : table) {
			if (!BookingApi.mine((JSONObject) o, user))
				continue;
			try {
				n += Long.parseLong(String.valueOf(((JSONObject) o).get(field)).trim());
			} catch (NumberFormatException e) {
				// no count in this row
			}
		}
		return n;
	}

	/** The doctor's to-do items of one business type (0: every type), newest first, at most max. */
	private static JSONArray todos(Backend b, JSONObject user, int type, int max) {
		JSONArray all = b.table("home", "todos"), list = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && list.size() < max; i--) {
			JSONObject t = (JSONObject) all.get(i);
			if (BookingApi.mine(t, user) && (type == 0 || type == ((Number) t.get("businessType")).intValue()))
				list.add(t);
		}
		return list;
	}
}
