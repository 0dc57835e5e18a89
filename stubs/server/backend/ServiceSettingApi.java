/*
 * Backend stand-in (see Backend): the service settings (/tags/*, family-doctor prices).
 * Categories are two levels (level 2 rows name their parent); a doctor's general services each
 * sit in one level-2 category, with prices, durations (chat in hours, phone in minutes) and tags.
 */
package backend;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class ServiceSettingApi {

	static void register(final Backend b) {
		final JSONArray categories = b.table("serviceSetting", "categories");
		final JSONArray services = b.table("serviceSetting", "services");
		final JSONArray tags = b.table("serviceSetting", "tags");

		b.route("/tags/serviceList.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			int level = r.getInt("level", 1);
			JSONArray list = new JSONArray();
			for (Object o : categories) {
				JSONObject c = (JSONObject) o;
				if (level == 1 ? c.get("parentId") == null : String.valueOf(c.get("parentId")).equals(r.get("categoryId")))
					list.add(item(c, mine(services, r.user, c.get("id")) != null));
			}
			return Backend.ok("list", list);
		});
		b.route("/tags/loadCategoryInfo.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONObject c = Backend.find(categories, "id", r.get("categoryId"));
			if (c == null)
				return Backend.fail("服务类别不存在");
			return Backend.ok("categoryName", c.get("categoryName"), "defaultDescription", c.get("defaultDescription"));
		});
		b.route("/tags/personTagsList.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONArray list = new JSONArray();
			for (Object o : tags)
				if (r.user.get("id").equals(((JSONObject) o).get("userId")))
					list.add(((JSONObject) o).get("name"));
			return Backend.ok("list", list);
		});
		b.route("/tags/serviceTagsList.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			int rows = Math.max(r.getInt("rows", 5), 1), from = (Math.max(r.getInt("page", 1), 1) - 1) * rows;
			JSONArray list = new JSONArray();
			int n = 0;
			for (Object o : services)
				if (r.user.get("id").equals(((JSONObject) o).get("userId")) && n++ >= from && list.size() < rows)
					list.add(service((JSONObject) o, new JSONObject()));
			return Backend.ok("list", list);
		});
		b.route("/tags/loadServiceTagsInfo.action", r -> {
			JSONObject s = owned(services, r);
			return s == null ? Backend.fail(r.user == null ? "请先登录" : "服务不存在") : service(s, Backend.ok());
		});
		b.route("/tags/deleteServiceTags.action", r -> {
			JSONObject s = owned(services, r);
			if (s == null)
				return Backend.fail(r.user == null ? "请先登录" : "服务不存在");
			services.remove(s);
			return Backend.ok("jht_error_msg", "删除成功");
		});
		b.route("/tags/saveOrUpdate.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONObject s;
			if (r.get("doctorServiceId") != null) {
				s = owned(services, r);
				if (s == null)
					return Backend.fail("服务不存在");
			} else {
				JSONObject c = Backend.find(categories, "id", r.get("categoryId"));
				if (c == null || c.get("parentId") == null)
					return Backend.fail("请选择服务类别");
				if (mine(services, r.user, c.get("id")) != null)
					return Backend.fail("该服务已经存在，请选择添加其他服务");
				s = new JSONObject();
				s.put("doctorServiceId", Backend.nextId(services, "doctorServiceId"));
				s.put("userId", r.user.get("id"));
				s.put("categoryId", c.get("id"));
			}
			JSONArray names = new JSONArray();
			for (String t : r.get("tags") == null ? new String[0] : r.get("tags").split(","))
				if (!t.trim().isEmpty() && !names.contains(t.trim()))
					names.add(t.trim());
			if (r.get("serviceName") == null || r.get("serviceName").trim().isEmpty() || names.isEmpty())
				return Backend.fail("请填写服务名称并选择服务标签");
			for (String f : new String[] { "serviceName", "serviceDescription", "priceServiceChat", "durationServiceChat",
					"priceServicePhone", "durationServicePhone" })
				s.put(f, r.get(f) == null ? "" : r.get(f));
			s.put("tags", names);
			if (!services.contains(s))
				services.add(s);
			return Backend.ok("jht_error_msg", "保存成功");
		});
		b.route("/file/get-service-icon", r -> {
			JSONObject c = Backend.find(categories, "id", r.get("categoryId"));
			return c == null ? null : b.picture(String.valueOf(c.get("iconId")));
		});
		b.route("/setting/serviceFamily.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			String w = r.get("priceServiceFamilyW"), m = r.get("priceServiceFamilyM");
			if (w == null || m == null || !w.trim().matches("\\d+(\\.\\d+)?") || !m.trim().matches("\\d+(\\.\\d+)?"))
				return Backend.fail("请输入正确的价格");
			r.user.put("familyDoctorWeek", w.trim());
			r.user.put("familyDoctorMonth", m.trim());
			return Backend.ok("jht_error_msg", "设置成功");
		});
	}

	/** A category as the pickers read it; selected when the doctor already has a service in it. */
	private static JSONObject item(JSONObject c, boolean selected) {
		JSONObject o = new JSONObject();
		o.put("categoryId", c.get("id"));
		o.put("categoryName", c.get("categoryName"));
		o.put("selected", selected);
		return o;
	}

	/** The doctor's service in the category, or null. */
	private static JSONObject mine(JSONArray services, JSONObject user, Object categoryId) {
		for (Object o : services) {
			JSONObject s = (JSONObject) o;
			if (user.get("id").equals(s.get("userId")) && String.valueOf(categoryId).equals(String.valueOf(s.get("categoryId"))))
				return s;
		}
		return null;
	}

	/** The caller's service named by doctorServiceId, or null. */
	private static JSONObject owned(JSONArray services, Backend.Request r) {
		JSONObject s = Backend.find(services, "doctorServiceId", r.get("doctorServiceId"));
		return r.user != null && s != null && r.user.get("id").equals(s.get("userId")) ? s : null;
	}

	/** One service with the fields the list and the edit screen read. */
	private static JSONObject service(JSONObject s, JSONObject o) {
		for (String f : new String[] { "doctorServiceId", "categoryId", "serviceName", "serviceDescription", "priceServiceChat",
				"durationServiceChat", "priceServicePhone", "durationServicePhone", "tags" })
			o.put(f, s.get(f));
		return o;
	}
}
