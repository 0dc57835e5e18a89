/*
 * Backend stand-in (see Backend): the wallet, cash, phone-service type and QR card.
 */
package backend;

class WalletApi {

	static void register(final Backend b) {
	}
}
