/*
 * Backend stand-in (see Backend): the consultation chats (/serviceChat/*, /applyToClinic/*).
 */
package backend;

class ServiceChatApi {

	static void register(final Backend b) {
	}
}
