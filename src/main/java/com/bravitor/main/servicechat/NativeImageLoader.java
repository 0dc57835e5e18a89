package com.bravitor.main.servicechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载: decodes pictures from the device off the main thread, scaled down to the size asked
 * for (full size when null), and keeps them in a memory cache.
 */
public class NativeImageLoader {
	private static final NativeImageLoader instance = new NativeImageLoader();
	/**
	 * Holds up to an eighth of the heap limit, counted in bytes by sizeOf. A 64 MB limit gives 8
	 * MB of bitmaps.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Two decoding threads; further requests wait in the queue in order.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/**
	 * The cached picture at once, or null: then it is decoded in the background and handed to the
	 * callback on the main thread.
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack) {
		// The key is the path alone: once decoded, a picture is returned for every later request
		// whatever size it asks.
		Bitmap bitmap = cache.get(path);
		if (bitmap != null)
			return bitmap;
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = decode(path, size);
				// A failed decode is not cached, so the next request tries again. The callback
				// still receives null and must handle it.
				if (decoded != null)
					cache.put(path, decoded);
				// Posted to the main thread so the callback may touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(decoded, path);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(String path, Point size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size != null && size.x > 0 && size.y > 0) {
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the sample while both halved sides stay at least the size asked. 4000×3000
			// for 300×300 gives sample 8, decoding 500×375. An unreadable file reports -1 sides
			// and keeps sample 1.
			while (options.outWidth / (sample * 2) >= size.x && options.outHeight / (sample * 2) >= size.y)
				sample *= 2;
			// Fresh options, so inJustDecodeBounds is false again for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
