package com.dravotra.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageHelper {

	public interface ImageDownloaderListener {
		public void onDone(boolean success, int id, Bitmap bitmap);
	}

	private static Context context;
	private static Handler mainHandler;
	private static final ExecutorService downloader = Executors.newFixedThreadPool(3);

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Downloads and decodes the image on a worker thread, then calls the listener on the main
	 * thread. The id is the url's hash code (0 for none); failure gives a null bitmap.
	 */
	public static void loadImage(final String url, final ImageDownloaderListener listener) {
		final int id = url == null ? 0 : url.hashCode();
		downloader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream in = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onDone(result != null, id, result);
						}
					}
				});
			}
		});
	}

	/**
	 * Draws the drawable at its own size (the screen size when it has none) and blurs it.
	 */
	public static Bitmap javaBlur(Drawable drawable, int radius) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = context.getResources().getDisplayMetrics().widthPixels;
			h = context.getResources().getDisplayMetrics().heightPixels;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return javaBlur(bitmap, radius);
	}

	/**
	 * Box blur of the given radius, one pass per axis; returns a new bitmap.
	 */
	public static Bitmap javaBlur(Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		int[] transposed = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		blurRows(pixels, transposed, w, h, radius);
		blurRows(transposed, pixels, h, w, radius);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	// Blurs each row of src (w x h) with a running sum and writes it as a column of dst (h x w),
	// so a second call with the sizes swapped blurs the columns and restores the layout.
	private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int c = src[row + Math.min(Math.max(i, 0), w - 1)];
				a += c >>> 24;
				red += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int in = src[row + Math.min(x + r + 1, w - 1)];
				int out = src[row + Math.max(x - r, 0)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	/**
	 * The centre square of the bitmap.
	 */
	public static Bitmap cropSquareBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		return Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	/**
	 * Decodes the file with the smallest power-of-two sample size that fits maxWidth x maxHeight.
	 */
	public static Bitmap loadBitmapFromFile(File file, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Cannot decode " + file);
		}

		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			throw new IOException("Cannot decode " + file);
		}
		return bitmap;
	}

	/**
	 * Creates dir if needed, then a new empty file named prefix + a unique number + ext in it.
	 */
	public static File createTempFile(File dir, String prefix, String ext) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		return File.createTempFile(prefix, ext, dir);
	}

}
