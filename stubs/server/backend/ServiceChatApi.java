/*
 * Backend stand-in (see Backend): the consultation chats (/serviceChat/*, /applyToClinic/*).
 * A consultation ("services") belongs to a doctor; its messages ("messages") carry increasing ids,
 * which are the maxId cursor of the chat's polling. Reading a chat clears its unread count.
 */
package backend;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class ServiceChatApi {

	static void register(final Backend b) {
		b.route("/applyToClinic/getApplyToClinic.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			return Backend.ok("orderOpen", String.valueOf(r.user.get("orderOpen")));
		});
		// the originals of every chat picture, family chats' included: both store them in b.savePicture
		b.route("/serviceChat/getImageOriginal.action", r -> b.picture(r.get("id")));
		b.route("/serviceChat/getImageSmall.action", r -> b.picture(r.get("id")));
		b.route("/serviceChat/getPortrait.action", r -> b.picture(r.get("portraintId")));
		b.route("/serviceChat/serviceList.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			int rows = r.getInt("rows", 10), from = (r.getInt("page", 1) - 1) * rows, n = 0;
			JSONArray list = new JSONArray();
			for (Object o : b.table("serviceChat", "services")) {
				JSONObject s = (JSONObject) o;
				if (!String.valueOf(r.user.get("id")).equals(String.valueOf(s.get("doctorId"))) || n++ < from
						|| list.size() >= rows)
					continue;
				JSONObject item = new JSONObject(s);
				item.put("lastChat", "");
				for (Object m : messages(b, s, 0, true))
					if (((JSONObject) m).get("content") != null)
						item.put("lastChat", ((JSONObject) m).get("content"));
				list.add(item);
			}
			return Backend.ok("list", list);
		});
		b.route("/serviceChat/chatList.action", r -> chat(b, r, 0, true));
		b.route("/serviceChat/refreshchatList.action", r -> chat(b, r, r.getInt("maxId", 0), false));
		b.route("/serviceChat/add.action", r -> {
			JSONObject s = service(b, r);
			if (s == null)
				return Backend.fail(r.user == null ? "请先登录" : "问诊服务不存在");
			if ("4".equals(s.get("serviceState")))
				return Backend.fail("本次问诊服务已结束");
			JSONArray all = b.table("serviceChat", "messages");
			JSONObject m = new JSONObject();
			m.put("id", Backend.nextId(all));
			m.put("serviceId", s.get("serviceId"));
			m.put("doctor", true);
			m.put("type", r.getInt("type", 1));
			if (r.files.get("imageFile") != null) {
				m.put("picId", b.savePicture(r.files.get("imageFile")));
			} else {
				m.put("picId", 0);
				m.put("content", r.get("replyContent"));
				m.put("title", r.get("title"));
				m.put("url", r.get("uri"));
			}
			all.add(m);
			return Backend.ok();
		});
	}

	/** The doctor's consultation named by the serviceId parameter, or null. */
	private static JSONObject service(Backend b, Backend.Request r) {
		JSONObject s = Backend.find(b.table("serviceChat", "services"), "serviceId", r.get("serviceId"));
		return s == null || r.user == null || !String.valueOf(r.user.get("id")).equals(String.valueOf(s.get("doctorId"))) ? null : s;
	}

	/** The service's messages after the id, the doctor's own included or not. */
	private static JSONArray messages(Backend b, JSONObject s, long after, boolean doctors) {
		JSONArray list = new JSONArray();
		for (Object o : b.table("serviceChat", "messages")) {
			JSONObject m = (JSONObject) o;
			if (String.valueOf(s.get("serviceId")).equals(String.valueOf(m.get("serviceId")))
					&& ((Number) m.get("id")).longValue() > after && (doctors || !Boolean.TRUE.equals(m.get("doctor"))))
				list.add(m);
		}
		return list;
	}

	/**
	 * The whole chat or, while polling, the patient's messages after maxId: the doctor's own are
	 * already on the screen. The reply's maxId is the service's last message id.
	 */
	private static JSONObject chat(Backend b, Backend.Request r, long maxId, boolean whole) {
		JSONObject s = service(b, r);
		if (s == null)
			return Backend.fail(r.user == null ? "请先登录" : "问诊服务不存在");
		long last = maxId;
		for (Object m : messages(b, s, maxId, true))
			last = Math.max(last, ((Number) ((JSONObject) m).get("id")).longValue());
		s.put("serivcechatNoReader", "0");
		return Backend.ok("doctorPortraintId", r.user.get("portraitId"), "doctorId", r.user.get("id"),
				"patientPortraintId", s.get("portraitId"), "maxId", String.valueOf(last), "freeClinic", s.get("freeClinic"),
				"serviceState", s.get("serviceState"), "userId", s.get("userId"), "name", s.get("name"),
				"list", messages(b, s, maxId, whole));
	}
}
