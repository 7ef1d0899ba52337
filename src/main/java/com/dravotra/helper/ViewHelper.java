/*
 * Gives a view a rectangular background filled with one color and outlined with a stroke of the
 * given width and color.
 */
package com.dravotra.helper;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

public class ViewHelper {

	@SuppressLint("NewApi")
	public static void setBackgroundWithBorder(View view, int bgColor, int borderColor, int borderSize) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setStroke(borderSize, borderColor);
		gd.setColor(bgColor);
		
		// Views below JELLY_BEAN lack setBackground, so older versions use setBackgroundDrawable;
		// SuppressLint silences the API-level warning for the newer branch.
		if (DeviceHelper.getAndroidSDK() < Build.VERSION_CODES.JELLY_BEAN)
		{
			view.setBackgroundDrawable(gd);
		}
		else
		{
			view.setBackground(gd);
		}
	}
	
}
