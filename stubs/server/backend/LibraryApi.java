/*
 * Backend stand-in (see Backend): the medical library (/knowledge/*).
 */
package backend;

class LibraryApi {

	static void register(final Backend b) {
	}
}
