package info.done.origami.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images subsampled to about the requested size. Each call returns a new bitmap, which
 * the caller may recycle. A 0 width or height leaves that side unconstrained.
 */
public class BitmapLoader {

	public static Bitmap load(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		return orPlaceholder(BitmapFactory.decodeFile(path, options));
	}

	public static Bitmap load(Resources res, int id, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		options.inSampleSize = sampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		options.inScaled = false;
		return orPlaceholder(BitmapFactory.decodeResource(res, id, options));
	}

	/** Largest power of two that keeps both sides at least as large as the requested ones. */
	private static int sampleSize(BitmapFactory.Options options, int w, int h) {
		int sample = 1;
		while ((w <= 0 || options.outWidth / (sample * 2) >= w)
				&& (h <= 0 || options.outHeight / (sample * 2) >= h)
				&& (w > 0 || h > 0)) {
			sample *= 2;
		}
		return sample;
	}

	/** An unreadable image gives a 1x1 bitmap, since callers read its size. */
	private static Bitmap orPlaceholder(Bitmap bitmap) {
		return bitmap != null ? bitmap : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
}
