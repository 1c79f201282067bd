package com.zentaro.maginonSmartLED.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding pictures to a size, the colour a picture shows most, and a blurred copy of a picture.
 */
public class BitmapUtils {

	private static final String TAG = BitmapUtils.class.getSimpleName();
	private static final int BLUR_RADIUS = 8;
	/**
	 * A radius of 8 averages 17 pixels per pass. Two iterations give four blur passes, two along
	 * rows and two along columns.
	 */
	private static final int BLUR_ITERATIONS = 2;
	/** About this many pixels per side are looked at to find the dominant colour. */
	private static final int COLOR_SAMPLES = 100;

	/**
	 * Decodes the picture at uri no larger than width by height, keeping its aspect ratio; null
	 * when it cannot be read.
	 */
	public static Bitmap sizeBitmap(Uri uri, int width, int height, Context context) {
		ContentResolver resolver = context.getContentResolver();
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the size. It uses up the stream, so the stream is opened
			// again for the real decode.
			options.inJustDecodeBounds = true;
			in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// the largest power of two that still leaves the picture at least the size asked for
			int sample = 1;
			// For example, a 4000x3000 picture asked for at 800x600 doubles to 2 (2000x1500) and
			// to 4 (1000x750). It stops before 8, which would give 500x375, too small.
			while (sample * 2 <= options.outWidth && sample * 2 <= options.outHeight
					&& options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				Log.e(TAG, "cannot decode " + uri);
				return null;
			}

			// The scale is taken from the tighter side and never exceeds 1, so small pictures are
			// not enlarged. In the example, 1000x750 scales by 0.8 to 800x600.
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			if (scale < 1) {
				// At least one pixel is kept on each side for very thin pictures.
				int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
				int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
				// createScaledBitmap may hand back its input, and recycling that would destroy the
				// result.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + uri + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}

	/**
	 * The colour most pixels are near: pixels are put into buckets of 16 levels per channel and the
	 * average of the fullest bucket is returned, opaque. White when the picture has no opaque
	 * pixel.
	 */
	public static int getDominantColor(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Only every step-th pixel of every step-th row is read. For example, 1000x500 gives step
		// 10, about 100x50 pixels.
		int step = Math.max(1, Math.max(width, height) / COLOR_SAMPLES);
		// 4096 = 16 x 16 x 16 buckets, one per combination of the top 4 bits of each channel.
		int[] count = new int[4096];
		int[] sumRed = new int[4096];
		int[] sumGreen = new int[4096];
		int[] sumBlue = new int[4096];
		int best = -1;
		int[] row = new int[width];
		for (int y = 0; y < height; y += step) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x += step) {
				int c = row[x];
				if (Color.alpha(c) < 128) {
					continue;
				}
				int r = Color.red(c);
				int g = Color.green(c);
				int b = Color.blue(c);
				// For example, r = 0xA7, g = 0x3C and b = 0xF0 fall into bucket 0xA3F.
				int bucket = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
				count[bucket]++;
				sumRed[bucket] += r;
				sumGreen[bucket] += g;
				sumBlue[bucket] += b;
				// On a tie the bucket that first reached the count is kept.
				if (best == -1 || count[bucket] > count[best]) {
					best = bucket;
				}
			}
		}
		if (best == -1) {
			return Color.WHITE;
		}
		// The averages are truncated to whole levels.
		return Color.rgb(sumRed[best] / count[best], sumGreen[best] / count[best],
				sumBlue[best] / count[best]);
	}

	/**
	 * A box-blurred copy of the bitmap: each pass averages every pixel with its neighbours along a
	 * row, then along a column.
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp, Context context) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// This needs two int arrays of width x height. For example, a 1000x1000 picture takes
		// about 4 MB each.
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < BLUR_ITERATIONS; i++) {
			// each blur writes its result transposed, so two of them give the picture back upright
			blur(inPixels, outPixels, width, height, BLUR_RADIUS);
			// Width and height are swapped because the previous pass left its output transposed.
			// After the loop the result is back in inPixels.
			blur(outPixels, inPixels, height, width, BLUR_RADIUS);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(inPixels, 0, width, 0, 0, width, height);
		return new BitmapDrawable(context.getResources(), blurred);
	}

	/**
	 * Averages each pixel of in with radius pixels on either side of it in its row (edges repeat)
	 * and writes the rows of in as the columns of out.
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int window = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int rowStart = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// The first window is clamped at the left edge, so pixel 0 is counted radius + 1
				// times.
				int c = in[rowStart + Math.min(Math.max(i, 0), width - 1)];
				a += c >>> 24;
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// The average is written before the window slides on to x + 1.
				out[x * height + y] = ((a / window) << 24) | ((r / window) << 16)
						| ((g / window) << 8) | (b / window);
				// Sliding adds the pixel entering on the right and drops the one leaving on the
				// left. Both are clamped to the row, so the edge pixels repeat.
				int added = in[rowStart + Math.min(x + radius + 1, width - 1)];
				int removed = in[rowStart + Math.max(x - radius, 0)];
				// >>> keeps alpha unsigned. >> would carry the sign into the sum.
				a += (added >>> 24) - (removed >>> 24);
				r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
				g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
				b += (added & 0xff) - (removed & 0xff);
			}
		}
	}
}
