/*
 * Backend stand-in (see Backend): the /login/* requests. Users keep a salt and MD5(password + salt);
 * the token a user gets at registration stays the same for every later login.
 */
package backend;

import org.json.simple.JSONObject;

class LoginApi {
	/** forWhat of an SMS code: 1 binds a phone that has no account yet, 2 resets a forgotten password. */
	private static final String NEW_PHONE = "1", RESET = "2";

	static void register(final Backend b) {
		b.route("/login/getSalt.action", r -> {
			JSONObject u = b.find("users", "phone", r.get("loginName"));
			if (u == null)
				return Backend.ok("existLoginName", "false", "passwordSalt", "");
			// the app checks this flag against the literal "ture"
			return Backend.ok("existLoginName", "ture", "passwordSalt", u.get("passwordSalt"));
		});
		b.route("/login/login.action", r -> {
			JSONObject u = b.find("users", "phone", r.get("loginName"));
			if (u == null)
				return Backend.fail("用户名不存在");
			if (!String.valueOf(u.get("passwordMd5")).equalsIgnoreCase(r.get("passwordMd5")))
				return Backend.fail("密码错误");
			u.put("registrationId", r.get("registrationId"));
			return Backend.ok("jht_error_msg", "登录成功", "user_id", u.get("id"), "token", u.get("token"),
					"alias", u.get("alias"), "tag", u.get("tag"));
		});
		b.route("/login/sendMobileValidateCode.action", r -> {
			String phone = r.get("mobileNumber"), forWhat = r.get("forWhat");
			if (phone == null || !phone.matches("1\\d{10}"))
				return Backend.fail("请输入有效的手机号码");
			boolean exists = b.find("users", "phone", phone) != null;
			if (NEW_PHONE.equals(forWhat) && exists)
				return Backend.fail("该手机号已注册");
			if (RESET.equals(forWhat) && !exists)
				return Backend.fail("该手机号未注册");
			b.issueSmsCode(phone, forWhat);
			return Backend.ok("jht_error_msg", "验证码已发送");
		});
		b.route("/login/checkMobileValidateCode.action", r -> {
			if (!codeMatches(b, r, r.get("forWhat")))
				return Backend.fail("验证码错误");
			return Backend.ok("jht_error_msg", "验证成功");
		});
		b.route("/login/register.action", r -> {
			String phone = r.get("mobileNumber");
			if (!codeMatches(b, r, NEW_PHONE))
				return Backend.fail("验证码错误");
			if (b.find("users", "phone", phone) != null)
				return Backend.fail("该手机号已注册");
			if (r.get("passwordSalt") == null || r.get("passwordMd5") == null)
				return Backend.fail("密码不能为空");
			long id = b.nextId("users");
			JSONObject u = new JSONObject();
			u.put("id", id);
			u.put("phone", phone);
			u.put("passwordSalt", r.get("passwordSalt"));
			u.put("passwordMd5", r.get("passwordMd5"));
			u.put("token", java.util.UUID.randomUUID().toString().replace("-", ""));
			u.put("alias", "doctor" + id);
			u.put("tag", "doctor");
			u.put("invitationCode", r.get("invitationCode"));
			u.put("registrationId", r.get("registrationId"));
			// a doctor with no history: not certified, no money, points or phone service yet
			u.put("qualificationStatus", 0L);
			u.put("balance", "0.00");
			u.put("score", "0");
			u.put("signDate", "");
			u.put("inServicePhone", -1L);
			u.put("enablePeace", false);
			u.put("orderOpen", false);
			b.table("users").add(u);
			return Backend.ok("jht_error_msg", "注册成功", "token", u.get("token"), "alias", u.get("alias"), "tag", u.get("tag"));
		});
		b.route("/login/getForgetPassword.action", r -> {
			JSONObject u = b.find("users", "phone", r.get("mobileNumber"));
			if (u == null)
				return Backend.fail("用户名不存在");
			if (!codeMatches(b, r, RESET))
				return Backend.fail("验证码错误");
			u.put("passwordMd5", r.get("passwordMd5"));
			return Backend.ok("jht_error_msg", "密码已重置", "token", u.get("token"), "alias", u.get("alias"), "tag", u.get("tag"));
		});
	}

	private static boolean codeMatches(Backend b, Backend.Request r, String forWhat) {
		String code = b.smsCode(r.get("mobileNumber"), forWhat);
		return code != null && code.equals(r.get("mobileValidateCode"));
	}
}
