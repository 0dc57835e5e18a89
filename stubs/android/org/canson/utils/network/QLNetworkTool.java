/*
 * Stand-in for the maker's org.canson library, which no registry serves.
 */
package org.canson.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class QLNetworkTool {

	/** The type of the active network ("WIFI", "MOBILE"...), or "" with none. */
	public static String getNetworkName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}
}
