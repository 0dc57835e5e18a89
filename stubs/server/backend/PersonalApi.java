/*
 * Backend stand-in (see Backend): the personal centre (profile editors, portrait, certificate, do-not-disturb hours, phone and password change, feedback, about pages, invitations).
 */
package backend;

class PersonalApi {

	static void register(final Backend b) {
	}
}
