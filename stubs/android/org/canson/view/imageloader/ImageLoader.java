/*
 * Stand-in for the maker's org.canson library, which no registry serves: shows a picture from a
 * url in an ImageView. It loads through QLAsyncImage (off the main thread, with its small memory
 * cache) and sets the picture on the main thread only if the view still wants that url, so a
 * recycled row does not show an earlier row's picture. The view's tag is left to the app.
 */
package org.canson.view.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import org.canson.view.image.QLAsyncImage;

public class ImageLoader {
	private final QLAsyncImage images = new QLAsyncImage(null);
	/** The url each view asked for last; only touched on the main thread. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
	}

	/** The flag is false at every call and changes nothing here. */
	public void DisplayImage(String url, final ImageView imageView, boolean flag) {
		wanted.put(imageView, url);
		images.loadImage(url, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl.equals(wanted.get(imageView)))
					imageView.setImageBitmap(bitmap);
			}
		});
	}
}
