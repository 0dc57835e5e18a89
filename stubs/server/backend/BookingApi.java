/*
 * Backend stand-in (see Backend): bookings (/orderManger/*) and the system notification page.
 * The seed gives each booking and message a day offset; its date is that many days from the day
 * the stand-in starts. Opening a booking's detail marks it read.
 */
package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class BookingApi {
	private static final String[] LIST_FIELDS = { "id", "name", "orderDate", "orderTimeSlot", "physiqueResults",
			"allergicHistory" };
	private static final String[] DETAIL_FIELDS = { "orderCode", "name", "orderDate", "orderTimeSlot",
			"physiqueResults", "allergicHistory", "registrationFees", "complaint", "complaintTag", "userId",
			"clinicName", "clinicAddress", "physiqueResultslist" };

	static void register(final Backend b) {
		LocalDate today = LocalDate.now();
		for (Object o : b.table("bookings", "orders"))
			dated((JSONObject) o, "orderDate", today);
		for (Object o : b.table("bookings", "pushes"))
			dated((JSONObject) o, "date", today);

		// fitlerType: 1 today, 2 tomorrow, 3 the seven days from today, 4 the seven days after those, 0 all
		b.route("/orderManger/orderList.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			int type = r.getInt("fitlerType", 0), rows = r.getInt("rows", 10), page = r.getInt("page", 1);
			LocalDate now = LocalDate.now();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : b.table("bookings", "orders")) {
				JSONObject row = (JSONObject) o;
				long d = ChronoUnit.DAYS.between(now, LocalDate.parse((String) row.get("orderDate")));
				if (mine(row, r.user) && (type == 0 || type == 1 && d == 0 || type == 2 && d == 1
						|| type == 3 && d >= 0 && d <= 6 || type == 4 && d >= 7 && d <= 13))
					found.add(row);
			}
			found.sort((x, y) -> ((String) x.get("orderDate") + x.get("orderTimeSlot"))
					.compareTo((String) y.get("orderDate") + y.get("orderTimeSlot")));
			JSONArray list = new JSONArray();
			for (int i = Math.max(page - 1, 0) * rows; i < found.size() && i < page * rows; i++)
				list.add(pick(found.get(i), LIST_FIELDS));
			return Backend.ok("list", list);
		});
		b.route("/orderManger/orderDetail.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONObject row = Backend.find(b.table("bookings", "orders"), "id", r.get("orderId"));
			if (row == null || !mine(row, r.user))
				return Backend.fail("预约不存在");
			row.put("unread", false);
			JSONArray list = new JSONArray();
			list.add(pick(row, DETAIL_FIELDS));
			return Backend.ok("list", list);
		});
		// loaded by a WebView, which sends no token: the page is found by its id alone
		b.route("/personCenter/pushMessage.action", r -> {
			JSONObject m = Backend.find(b.table("bookings", "pushes"), "id", r.get("pushId"));
			String body = m == null ? "<p>该消息不存在</p>"
					: "<h3>" + html(m.get("title")) + "</h3><p>" + html(m.get("date")) + "</p><p>" + html(m.get("content")) + "</p>";
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>系统通知</title></head><body>" + body
					+ "</body></html>";
		});
	}

	private static void dated(JSONObject row, String field, LocalDate today) {
		row.put(field, today.plusDays(((Number) row.get("day")).longValue()).toString());
	}

	static boolean mine(JSONObject row, JSONObject user) {
		return String.valueOf(row.get("doctorId")).equals(String.valueOf(user.get("id")));
	}

	private static JSONObject pick(JSONObject row, String[] fields) {
		JSONObject o = new JSONObject();
		for (String f : fields)
			o.put(f, row.get(f));
		return o;
	}

	private static String html(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
