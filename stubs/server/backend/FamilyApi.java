/*
 * Backend stand-in (see Backend): the family-doctor services and chats (/familydt/*). The "family"
 * section holds the doctor's family services (with the unread count the home badge sums), their
 * members (each with the archive fields and the diagnosis the doctor edits), the chat messages per
 * service, the diagnosis records and the keywords that a message is checked for.
 */
package backend;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class FamilyApi {

	static void register(final Backend b) {
		b.route("/familydt/familydtList.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			int rows = r.getInt("rows", 10), from = (r.getInt("page", 1) - 1) * rows;
			JSONArray list = new JSONArray();
			int n = 0;
			for (Object o : b.table("family", "services")) {
				JSONObject s = (JSONObject) o;
				if (!mine(r, s) || n++ < from || list.size() >= rows)
					continue;
				JSONArray members = new JSONArray();
				for (Object m : members(b, s.get("serviceId")))
					members.add(row("name", ((JSONObject) m).get("name"), "physiqueAswerReport", ((JSONObject) m).get("physiqueAnswer"),
							"allergy", ((JSONObject) m).get("allergy"), "diagnosis", ((JSONObject) m).get("diagnoseResult")));
				list.add(row("serviceId", s.get("serviceId"), "familyname", s.get("familyname"), "endData", s.get("endData"),
						"picId", s.get("picId"), "portraitId", s.get("portraitId"), "patientPortraintId", s.get("patientPortraintId"),
						"familychatNoReader", s.get("familychatNoReader"), "familyList", members));
			}
			return Backend.ok("list", list);
		});
		b.route("/familydt/familyChat.action", r -> {
			JSONObject s = service(b, r);
			if (s == null)
				return Backend.fail(r.user == null ? "请先登录" : "服务不存在");
			s.put("familychatNoReader", "0");
			JSONArray family = new JSONArray();
			for (Object m : members(b, s.get("serviceId")))
				family.add(row("name", ((JSONObject) m).get("name"), "familyMemberId", ((JSONObject) m).get("id")));
			JSONArray list = messages(b, s, 0, true);
			return Backend.ok("familyname", s.get("familyname"), "doctorPortraintId", r.user.get("portraitId"),
					"doctorId", r.user.get("id"), "patientPortraintId", s.get("patientPortraintId"),
					"maxId", String.valueOf(maxId(b, s)), "familyList", family, "list", list);
		});
		// the patient's messages after maxId (the doctor's own ones are already on the screen)
		b.route("/familydt/refreshchatList.action", r -> {
			JSONObject s = service(b, r);
			if (s == null)
				return Backend.fail(r.user == null ? "请先登录" : "服务不存在");
			s.put("familychatNoReader", "0");
			return Backend.ok("maxId", String.valueOf(maxId(b, s)), "list", messages(b, s, r.getInt("maxId", 0), false));
		});
		// a text or an invitation (GET), or a picture (multipart with imageFile)
		b.route("/familydt/add.action", r -> {
			JSONObject s = service(b, r);
			if (s == null)
				return Backend.fail(r.user == null ? "请先登录" : "服务不存在");
			if (java.time.LocalDate.now().toString().compareTo(String.valueOf(s.get("endData"))) > 0)
				return Backend.fail("服务已结束");
			byte[] pic = r.files.get("imageFile");
			String content = r.get("replyContent");
			JSONArray messages = b.table("family", "messages");
			messages.add(row("id", Backend.nextId(messages), "serviceId", s.get("serviceId"), "doctor", true,
					"picId", pic == null ? 0 : b.savePicture(pic), "content", pic == null ? content : "",
					"type", r.getInt("type", 1), "title", r.get("title"), "url", r.get("uri")));
			return Backend.ok("keywordList", keywords(b, pic == null ? content : ""));
		});
		b.route("/familydt/getImageSmall.action", r -> b.picture(r.get("smallPicId")));
		b.route("/familydt/getPortrait.action", r -> b.picture(r.get("portraintId")));
		b.route("/familydt/familyArchives.action", r -> {
			JSONObject s = service(b, r);
			if (s == null)
				return Backend.fail(r.user == null ? "请先登录" : "服务不存在");
			JSONArray list = new JSONArray();
			for (Object o : members(b, s.get("serviceId"))) {
				JSONObject m = (JSONObject) o;
				list.add(row("id", m.get("id"), "name", m.get("name"), "sex", m.get("sex"), "age", m.get("age"),
						"physiqueAnswer", m.get("physiqueAnswer"), "allergy", m.get("allergy"),
						"diagnoseResult", m.get("diagnoseResult"), "summary", m.get("summary"),
						"physiqueResultslist", m.get("physiqueResultslist")));
			}
			return Backend.ok("list", list);
		});
		b.route("/familydt/modifyDiagnosis.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONObject m = Backend.find(b.table("family", "members"), "id", r.get("familyId"));
			JSONObject s = m == null ? null : Backend.find(b.table("family", "services"), "serviceId", m.get("serviceId"));
			if (s == null || !mine(r, s))
				return Backend.fail("家庭成员不存在");
			m.put("diagnoseResult", r.get("diagnoseResult"));
			return Backend.ok();
		});
		b.route("/familydt/DiagnosisRecordList.action", r -> {
			JSONObject s = service(b, r);
			if (s == null)
				return Backend.fail(r.user == null ? "请先登录" : "服务不存在");
			JSONArray list = new JSONArray();
			for (Object o : b.table("family", "records")) {
				JSONObject d = (JSONObject) o;
				if (String.valueOf(s.get("serviceId")).equals(String.valueOf(d.get("serviceId"))))
					list.add(row("name", d.get("name"), "context", d.get("context"), "askTime", d.get("askTime")));
			}
			return Backend.ok("list", list);
		});
	}

	private static boolean mine(Backend.Request r, JSONObject service) {
		return String.valueOf(r.user.get("id")).equals(String.valueOf(service.get("doctorId")));
	}

	/** The caller's service named by the serviceId parameter, or null. */
	private static JSONObject service(Backend b, Backend.Request r) {
		JSONObject s = Backend.find(b.table("family", "services"), "serviceId", r.get("serviceId"));
		return r.user == null || s == null || !mine(r, s) ? null : s;
	}

	private static JSONArray members(Backend b, Object serviceId) {
		JSONArray list = new JSONArray();
		for (Object o : b.table("family", "members"))
			if (String.valueOf(serviceId).equals(String.valueOf(((JSONObject) o).get("serviceId"))))
				list.add(o);
		return list;
	}

	private static long maxId(Backend b, JSONObject s) {
		long max = 0;
		for (Object o : b.table("family", "messages"))
			if (String.valueOf(s.get("serviceId")).equals(String.valueOf(((JSONObject) o).get("serviceId"))))
				max = Math.max(max, ((Number) ((JSONObject) o).get("id")).longValue());
		return max;
	}

	/** The service's messages after the id, as the chat reads them; the doctor's own only if asked. */
	private static JSONArray messages(Backend b, JSONObject s, long after, boolean withDoctor) {
		JSONArray list = new JSONArray();
		for (Object o : b.table("family", "messages")) {
			JSONObject m = (JSONObject) o;
			boolean doctor = Boolean.TRUE.equals(m.get("doctor"));
			if (String.valueOf(s.get("serviceId")).equals(String.valueOf(m.get("serviceId")))
					&& ((Number) m.get("id")).longValue() > after && (withDoctor || !doctor))
				list.add(row("doctor", doctor, "picId", m.get("picId"), "content", m.get("content"), "type", m.get("type"),
						"title", m.get("title"), "url", m.get("url"),
						"keywordList", keywords(b, doctor ? "" : String.valueOf(m.get("content")))));
		}
		return list;
	}

	/** The keywords of the "keywords" table that the text contains. */
	private static JSONArray keywords(Backend b, String text) {
		JSONArray found = new JSONArray();
		for (Object k : b.table("family", "keywords"))
			if (text.contains(String.valueOf(k)))
				found.add(k);
		return found;
	}

	private static JSONObject row(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			o.put(keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}
}
