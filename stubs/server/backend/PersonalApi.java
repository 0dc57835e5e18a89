/*
 * Backend stand-in (see Backend): the personal centre (profile editors, portrait, certificate,
 * do-not-disturb hours, phone and password change, feedback, about pages, invitations).
 */
package backend;

import org.json.simple.JSONObject;

class PersonalApi {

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
	}
}
