/*
 * Backend stand-in (see Backend): the service settings (/tags/*, family-doctor prices).
 */
package backend;

class ServiceSettingApi {

	static void register(final Backend b) {
	}
}
