/*
 * Stand-in for the maker's org.canson library, which no registry serves: the reply callback of a
 * request.
 */
package org.canson.utils.network;

public interface QLHttpResult {
	void reply(QLHttpReply reply);
}
