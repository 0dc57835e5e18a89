/*
 * Backend stand-in (see Backend): the wallet, cash, phone-service type and QR card. A withdrawal
 * pays out the caller's whole balance to the card given and keeps a record of it; the phone-service
 * type is the user's inServicePhone (10, 20 or 30); the QR card is a generated picture per user.
 */
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class WalletApi {

	static void register(final Backend b) {
		b.route("/personCenter/withdrawCash.action", r -> {
			JSONObject u = r.user;
			if (u == null)
				return Backend.fail("请先登录");
			String bankName = r.get("bankName"), acount = r.get("acount"), name = r.get("name");
			if (bankName == null || bankName.trim().isEmpty() || acount == null || acount.trim().isEmpty()
					|| name == null || name.trim().isEmpty())
				return Backend.fail("请正确填写");
			String money = String.valueOf(u.get("balance"));
			if (new BigDecimal(money).signum() <= 0)
				return Backend.fail("余额不足，无法提现");
			JSONArray withdrawals = b.table("wallet", "withdrawals");
			JSONObject w = new JSONObject();
			w.put("id", Backend.nextId(withdrawals));
			w.put("userId", u.get("id"));
			w.put("bankName", bankName);
			w.put("acount", acount);
			w.put("name", name);
			w.put("money", money);
			w.put("time", LocalDateTime.now().toString());
			withdrawals.add(w);
			u.put("balance", "0");
			return Backend.ok("jht_error_msg", "提现申请已提交", "bankCardno", acount.substring(Math.max(acount.length() - 4, 0)),
					"money", money, "bankName", bankName);
		});
		b.route("/index/setServicePhone.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			int type = r.getInt("inServicePhone", 0);
			if (type != 10 && type != 20 && type != 30)
				return Backend.fail("电话服务状态不正确");
			r.user.put("inServicePhone", (long) type);
			return Backend.ok("jht_error_msg", "设置成功");
		});
		b.route("/index/getQRCode.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			return Backend.png((int) (((Number) r.user.get("id")).longValue() * 0x1F3D5B) & 0x7F7F7F);
		});
	}
}
