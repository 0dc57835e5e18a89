/*
 * Stand-in for the maker's org.canson library, which no registry serves: loads a picture off the
 * main thread (with QLHttpUtil's connection, so with the token and imei headers) and hands it to
 * the callback on the main looper together with the url string that was asked for; the bitmap is
 * null when there is no url or the load fails. The downloaded bytes stay in a small memory cache
 * (per token and url), and every delivery decodes its own Bitmap, because callers may recycle it.
 */
package org.canson.view.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.canson.QLConstant;
import org.canson.utils.network.QLHttpUtil;

public class QLAsyncImage {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final LruCache<String, byte[]> CACHE = new LruCache<String, byte[]>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, byte[] value) {
			return value.length;
		}
	};

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/** The replies go to the main looper, so the activity itself is not kept. */
	public QLAsyncImage(Activity activity) {
	}

	public void loadImage(final String imageUrl, final ImageCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (imageUrl != null) {
					String key = QLConstant.token + "#" + imageUrl;
					byte[] data = CACHE.get(key);
					if (data == null)
						data = download(imageUrl);
					if (data != null)
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null)
						CACHE.put(key, data);
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.imageLoaded(result, imageUrl);
					}
				});
			}
		});
	}

	private static byte[] download(String url) {
		try {
			return new Get(url).fetch();
		} catch (Exception e) {
			android.util.Log.e("QLAsyncImage", url + ": " + e);
			return null;
		}
	}

	/** A plain GET through QLHttpUtil's connection setup (timeouts, token and imei headers). */
	private static class Get extends QLHttpUtil {
		Get(String url) {
			super(null, url);
		}

		@Override
		protected HttpURLConnection open() throws IOException {
			return connect(url);
		}

		byte[] fetch() throws IOException {
			return readBytes(open());
		}
	}
}
