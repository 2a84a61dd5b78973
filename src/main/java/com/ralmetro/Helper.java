package com.ralmetro;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap loading that keeps memory use down for images shown smaller than they are stored.
 */
public class Helper {

	/**
	 * Decodes the image resource subsampled by the largest power of two that still leaves it at
	 * least reqWidth x reqHeight (a 1000x800 image asked for at 200x200 is decoded at 250x200).
	 * An image already smaller than asked is decoded whole. Returns null if the resource is not a
	 * bitmap image.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		// First read only the size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Doubling the sample size halves both sides; stop before either side would drop below the
		// asked size.
		while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
