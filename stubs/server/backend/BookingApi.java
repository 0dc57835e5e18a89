/*
 * Backend stand-in (see Backend): bookings (/orderManger/*) and the system notification page.
 */
package backend;

class BookingApi {

	static void register(final Backend b) {
	}
}
