/*
 * Backend stand-in (see Backend): forum posts and comments (/bbs/*) and points.
 */
package backend;

class ForumApi {

	static void register(final Backend b) {
	}
}
