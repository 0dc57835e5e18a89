/*
 * Stand-in for the maker's org.canson library, which no registry serves.
 */
package org.canson.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtil {

	/** The bitmap scaled to w x h; null for null. */
	public static Bitmap zoomImg(Bitmap bm, int w, int h) {
		if (bm == null || w <= 0 || h <= 0)
			return bm;
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
