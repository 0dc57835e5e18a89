/*
 * Stand-in for the maker's org.canson library, which no registry serves.
 */
package org.canson.utils;

import java.util.UUID;

public class UUIDGenerator {

	/** A random UUID as 32 hex digits. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
