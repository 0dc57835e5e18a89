/*
 * Stand-in for the maker's org.canson library, which no registry serves: decoding, scaling,
 * rotating and saving pictures.
 */
package org.canson.view.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class QLImageUtil {

	public static Bitmap createImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The picture decoded at a sample size that keeps it no larger than about w x h. */
	public static Bitmap scalePicture(String path, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h)
			sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	/** Writes the bitmap as a JPEG; false when it could not. */
	public static boolean saveBitmap2file(Bitmap bm, String path) {
		if (bm == null)
			return false;
		try {
			FileOutputStream out = new FileOutputStream(path);
			boolean ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return ok;
		} catch (IOException e) {
			return false;
		}
	}

	/** The rotation in degrees that the picture's EXIF data gives, 0 without one. */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
		}
		return 0;
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bm) {
		if (bm == null || degree == 0)
			return bm;
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}
}
