/*
 * Backend stand-in (see Backend): the personal centre (profile editors, portrait, certificate,
 * do-not-disturb hours, phone and password change, feedback, about pages, invitations).
 */
package backend;

import org.json.simple.JSONObject;

class PersonalApi {
	/** forWhat of the SMS code that binds a new phone (LoginApi issues it). */
	private static final String NEW_PHONE = "1";
	private static final String TIME = "([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d";

	static void register(final Backend b) {
		b.route("/personCenter/personInfo.action", r -> {
			JSONObject u = r.user;
			if (u == null)
				return Backend.fail("请先登录");
			return Backend.ok("picId", u.get("portraitId"), "doctorId", u.get("id"), "name", u.get("name"),
					"age", u.get("age"), "sex", "2".equals(u.get("sex")) ? "女" : "1".equals(u.get("sex")) ? "男" : "",
					"deparment", u.get("department"), "jobLevel", u.get("jobLevel"), "Hospital", u.get("hospital"),
					"seniority", u.get("seniority"), "education", u.get("education"), "schools", u.get("schools"),
					"introduction", u.get("introduction"));
		});
		// one profile field each: request parameter, users field, accepted form, refusal
		setting(b, "personName", "name", "name", "(?s).*\\S.*", "姓名不能为空");
		setting(b, "setAge", "age", "age", "\\d{1,3}", "请输入正确的年龄");
		setting(b, "setSex", "sex", "sex", "[12]", "请选择性别");
		setting(b, "personDepartment", "department", "department", "(?s).*\\S.*", "科室不能为空");
		setting(b, "setJob", "jobLeve", "jobLevel", "(?s).*\\S.*", "请选择职称");
		setting(b, "personHospital", "hospital", "hospital", "(?s).*\\S.*", "单位不能为空");
		setting(b, "personSeniority", "seniority", "seniority", "\\d{1,2}", "请输入正确的医龄");
		setting(b, "setEducation", "education", "education", "(?s).*\\S.*", "请选择学历");
		setting(b, "setSchools", "Schools", "schools", "(?s).*\\S.*", "院校不能为空");
		setting(b, "setIntroduction", "introduction", "introduction", "(?s).{0,100}", "简介不能超过100字");
		b.route("/setting/personPortrait.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			byte[] pic = picture(r);
			if (pic == null)
				return Backend.fail("请上传图片");
			r.user.put("portraitId", b.savePicture(pic));
			return Backend.ok("jht_error_msg", "头像修改成功");
		});
		b.route("/personCenter/uploadSeniority.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			byte[] pic = picture(r);
			if (pic == null)
				return Backend.fail("请上传图片");
			JSONObject c = new JSONObject();
			c.put("doctorId", r.user.get("id"));
			c.put("pictureId", b.savePicture(pic));
			b.table("personal", "certificates").add(c);
			r.user.put("qualificationStatus", 2);
			return Backend.ok("jht_error_msg", "资格证书已提交，请等待审核");
		});
		b.route("/personCenter/personSetDistrubInfo.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			return Backend.ok("startTime", r.user.get("peaceStartTime"), "stopTime", r.user.get("peaceStopTime"));
		});
		b.route("/personCenter/saveOrUpDistrubInfo.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			String start = r.get("startTime"), stop = r.get("stopTime");
			if (start == null || stop == null || !start.matches(TIME) || !stop.matches(TIME))
				return Backend.fail("时间格式不正确");
			if (start.equals(stop))
				return Backend.fail("开始时间和结束时间不能相同");
			r.user.put("peaceStartTime", start);
			r.user.put("peaceStopTime", stop);
			return Backend.ok("jht_error_msg", "免打扰时间已保存");
		});
		b.route("/personCenter/turnMobileComfired.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			if (!passwordMatches(r.user, r.get("passwordMd5")))
				return Backend.fail("密码错误");
			return Backend.ok("jht_error_msg", "密码正确，请输入新手机号");
		});
		b.route("/personCenter/turnMobile.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			String phone = r.get("mobileNumber"), code = b.smsCode(phone, NEW_PHONE);
			if (!passwordMatches(r.user, r.get("passwordMd5")))
				return Backend.fail("密码错误");
			if (phone == null || !phone.matches("1\\d{10}"))
				return Backend.fail("请输入有效的手机号码");
			if (b.find("users", "phone", phone) != null)
				return Backend.fail("该手机号已注册");
			if (code == null || !code.equals(r.get("mobileValidateCode")))
				return Backend.fail("验证码错误");
			r.user.put("phone", phone);
			return Backend.ok("jht_error_msg", "手机号修改成功");
		});
		b.route("/personCenter/modifyPassword.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			String md5 = r.get("passwordMd5");
			if (!passwordMatches(r.user, r.get("oldPasswordMd5")))
				return Backend.fail("原密码错误");
			if (md5 == null || md5.isEmpty())
				return Backend.fail("新密码不能为空");
			r.user.put("passwordMd5", md5.toLowerCase());
			return Backend.ok("jht_error_msg", "密码修改成功");
		});
		b.route("/personCenter/add.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			String text = r.get("suggestion");
			if (text == null || text.trim().isEmpty())
				return Backend.fail("请输入你的建议");
			JSONObject f = new JSONObject();
			f.put("id", Backend.nextId(b.table("personal", "feedback")));
			f.put("doctorId", r.user.get("id"));
			f.put("suggestion", text);
			f.put("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
			b.table("personal", "feedback").add(f);
			return Backend.ok("jht_error_msg", "感谢你的反馈");
		});
		b.route("/personCenter/shareDoctor.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			JSONObject s = (JSONObject) b.table("personal", "invite").get(0);
			return Backend.ok("title", s.get("title"), "summary", String.valueOf(r.user.get("name")) + s.get("summary"),
					"picurl", b.url() + "/index/getPortrait.action?id=" + s.get("pictureId"),
					"url", b.url() + s.get("url") + "?doctorId=" + r.user.get("id"));
		});
		b.route("/personCenter/aboutUs.action", r -> page(b, "aboutUs"));
		b.route("/personCenter/guestSerivce.action", r -> page(b, "guestSerivce"));
	}

	private static void setting(Backend b, String path, String param, String field, String form, String refusal) {
		b.route("/setting/" + path + ".action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			String value = r.get(param);
			if (value == null || !value.matches(form))
				return Backend.fail(refusal);
			r.user.put(field, value);
			return Backend.ok("jht_error_msg", "保存成功");
		});
	}

	/** The uploaded "portrait" part, or null when there is none or it is empty. */
	private static byte[] picture(Backend.Request r) {
		byte[] pic = r.files.get("portrait");
		return pic == null || pic.length == 0 ? null : pic;
	}

	private static boolean passwordMatches(JSONObject u, String md5) {
		return md5 != null && md5.equalsIgnoreCase(String.valueOf(u.get("passwordMd5")));
	}

	/** One of the stored pages (title and paragraphs) as HTML. */
	private static String page(Backend b, String name) {
		JSONObject p = Backend.find(b.table("personal", "pages"), "name", name);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(p.get("title")).append("</title></head><body><h3>").append(p.get("title")).append("</h3>");
		for (Object line : (org.json.simple.JSONArray) p.get("lines"))
			html.append("<p>").append(line).append("</p>");
		return html.append("</body></html>").toString();
	}
}
