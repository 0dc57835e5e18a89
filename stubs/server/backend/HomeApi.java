/*
 * Backend stand-in (see Backend): the home and "me" tabs (/index/*, the profile summary, sign-in, do-not-disturb switch, update check).
 */
package backend;

class HomeApi {

	static void register(final Backend b) {
	}
}
