/*
 * Backend stand-in (see Backend): the home and "me" tabs (/index/*, the profile summary, sign-in,
 * do-not-disturb switch, update check).
 */
package backend;

import org.json.simple.JSONObject;

class HomeApi {

	static void register(final Backend b) {
		b.route("/index/getPortrait.action", r -> b.picture(r.get("id")));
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
	}
}
