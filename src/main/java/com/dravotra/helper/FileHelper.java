/*
 * Reads, writes and checks image files under the app's private files dir. Every path is built by
 * file(), which joins the files dir, the sub-dir and the name.
 */
package com.dravotra.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images kept under the app's files dir, in a sub-dir ("" for the files dir itself).
 */
public class FileHelper {

	public static boolean fileExists(Context context, String dir, String name) {
		return file(context, dir, name).exists();
	}

	public static Bitmap getImageFromFile(Context context, String dir, String name) throws IOException {
		FileInputStream in = new FileInputStream(file(context, dir, name));
		try {
			// decodeStream returns null rather than throwing for data it cannot decode; the
			// finally block closes the stream either way.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public static void saveImageToFile(Context context, String dir, String name, Bitmap bitmap) throws IOException {
		File file = file(context, dir, name);
		File parent = file.getParentFile();
		// Sub-dirs are created on demand, and a failed mkdirs is reported as an IOException before
		// any write is attempted.
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The file is always written as JPEG at quality 90, whatever the name's extension, so
			// any transparency in the bitmap is lost.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("Cannot write " + file);
			}
		} finally {
			out.close();
		}
	}

	private static File file(Context context, String dir, String name) {
		return new File(new File(context.getFilesDir(), dir), name);
	}

}
