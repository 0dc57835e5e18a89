/*
 * Stand-in for the maker's org.canson library, which no registry serves.
 */
package org.canson.utils;

import android.content.Context;
import android.widget.Toast;

public class QLToastUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}
}
