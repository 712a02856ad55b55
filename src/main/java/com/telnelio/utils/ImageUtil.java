/*
 * Decodes an image file scaled to about a requested size. decodeSampledBitmapFromFile reads the
 * bounds first, then lets BitmapFactory subsample by the whole part of the ratio from
 * calculateInSampleSizeToFit. It scales the decoded bitmap with a Matrix by the factor still
 * remaining and returns it with the ratio in an ImageResult.
 */
package com.telnelio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

public class ImageUtil {
	
	public static class ImageResult {
		
		private Bitmap bitmap;
		
		private float scale;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		public float getScale() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}
		
		public ImageResult(Bitmap bitmap, float scale) {
			this.bitmap = bitmap;
			this.scale = scale;
		}
	}
	
	/**
	 * Returns the smaller of the two ratios, or 1 when the image already fits. For example,
	 * 4000x3000 against 1000x1000 gives 3.
	 */
	public static float calculateInSampleSizeToFit(final Options options, final int requiredWidth, final int requiredHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		float inSampleSize = 1;
		if (height > requiredHeight || width > requiredWidth) {
			inSampleSize = Math.min((float)height / requiredHeight, (float)width / requiredWidth);
		}
		return inSampleSize;
	}	
	
	public static ImageResult decodeSampledBitmapFromFile(final String path, final int requiredWidth, final int requiredHeight) {
		final Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int originalWidth = options.outWidth;
		float inSampleSize = calculateInSampleSizeToFit(options, requiredWidth, requiredHeight);
		options.inSampleSize = (int)inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap originalBitmap = BitmapFactory.decodeFile(path, options);
		if (originalBitmap != null) {
			// Remaining scale after the decoder's own subsampling
			float effectiveSampleSize = inSampleSize  / ((float)originalWidth / originalBitmap.getWidth());
			Matrix matrix = new Matrix();
			matrix.postScale((float)1/effectiveSampleSize, (float)1/effectiveSampleSize);
			if (originalBitmap.getWidth() > 1 && originalBitmap.getHeight() > 1) {
				Bitmap bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
				return new ImageResult(bitmap, inSampleSize);
			}
		}
		// A failed decode, or a bitmap only one pixel wide or tall, comes back unscaled with scale
		// 1; the bitmap may be null.
		return new ImageResult(originalBitmap, 1);
	}
	
}
