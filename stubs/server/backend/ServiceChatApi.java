/*
 * Backend stand-in (see Backend): the consultation chats (/serviceChat/*, /applyToClinic/*).
 */
package backend;

class ServiceChatApi {

	static void register(final Backend b) {
		b.route("/applyToClinic/getApplyToClinic.action", r -> {
			if (r.user == null)
				return Backend.fail("请先登录");
			return Backend.ok("orderOpen", String.valueOf(r.user.get("orderOpen")));
		});
		// the originals of every chat picture, family chats' included: both store them in b.savePicture
		b.route("/serviceChat/getImageOriginal.action", r -> b.picture(r.get("id")));
	}
}
