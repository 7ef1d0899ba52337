/*
 * Static access to device and app facts: build info, package name and version, screen metrics, a
 * per-install id, and hiding the soft keyboard. init must run first, because every method except
 * the phone flag and the Build values reads the stored context. The phone or tablet answer is
 * whatever init was given, not something measured here. Screen metrics are read fresh on each
 * call, so they follow the current orientation.
 */
package com.dravotra.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

public class DeviceHelper {

	// Design width, in dp, that getWidthRatio() compares the screen with (a phone's width).
	private static final double BASE_WIDTH_DP = 320.0;

	private static Context context;
	private static boolean phone;

	public static void init(Context ctx, boolean isPhone) {
		// The application context is kept rather than the caller's, so an activity that is passed
		// in is not held for the life of the process.
		context = ctx.getApplicationContext();
		phone = isPhone;
	}

	public static boolean isPhone() {
		return phone;
	}

	public static boolean isTablet() {
		return !phone;
	}

	public static int getAndroidSDK() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getBundleName() {
		return context.getPackageName();
	}

	public static String getBundleVersion() {
		try {
			// Returns the installed package's versionName, or an empty string if the package
			// manager cannot find the package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * A random id made on first use and kept in the preferences, so it stays the same per install.
	 */
	public static String getUniqueIdentifier() {
		SharedPreferences prefs = context.getSharedPreferences("DeviceHelper", Context.MODE_PRIVATE);
		String id = prefs.getString("uniqueIdentifier", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned and later
			// calls read the same value.
			prefs.edit().putString("uniqueIdentifier", id).commit();
		}
		return id;
	}

	public static int getDisplayWidth() {
		return metrics().widthPixels;
	}

	public static int getDisplayHeight() {
		return metrics().heightPixels;
	}

	public static float getDisplayDensity() {
		return metrics().density;
	}

	/**
	 * Screen width in dp over the design width, e.g. 1.125 on a 360dp wide screen.
	 */
	public static double getWidthRatio() {
		DisplayMetrics m = metrics();
		// For example, 1080 px at density 3.0 is 360 dp, and 360 / 320 = 1.125; a 720 px screen at
		// density 2.0 gives exactly 1.0.
		return m.widthPixels / m.density / BASE_WIDTH_DP;
	}

	public static void hideKeyboard(Window window) {
		View view = window.getCurrentFocus();
		// When no view has focus, the decor view's window token still identifies the window, so
		// the keyboard can still be hidden.
		if (view == null) {
			view = window.getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static DisplayMetrics metrics() {
		return context.getResources().getDisplayMetrics();
	}

}
