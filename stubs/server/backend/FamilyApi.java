/*
 * Backend stand-in (see Backend): the family-doctor services and chats (/familydt/*).
 */
package backend;

class FamilyApi {

	static void register(final Backend b) {
	}
}
