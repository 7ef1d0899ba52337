package com.dravotra.helper;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class StringHelper {

	private static Context context;

	/**
	 * Keeps the application context, so get(int) works from any thread.
	 */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static String get(int resId) {
		return context.getString(resId);
	}

	public static String get(int resId, Object... args) {
		return context.getString(resId, args);
	}

	public static String get(Context ctx, int resId) {
		return ctx.getString(resId);
	}

	/**
	 * A random unique token of 32 hex digits.
	 */
	public static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * One-way hash: the MD5 of the UTF-8 text, as 32 hex digits.
	 */
	public static String encrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
