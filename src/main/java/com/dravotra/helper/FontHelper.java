/*
 * Finds a font asset name for each widget and passes the resulting typeface to the widget through
 * CustomFontWidget. A widget builds FontAttributes from its XML attributes, may set a default
 * font, then calls setFont. setFont picks the name and loads the typeface through the shared
 * cache.
 */
package com.dravotra.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.tp.library.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives text widgets a typeface read from the assets: the fontName attribute, or the widget's
 * default font.
 */
public class FontHelper {

	// Typefaces by asset name, each loaded once.
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public interface CustomFontWidget {
		public void setCustomTypeface(Typeface tf);
	}

	public static class FontAttributes {

		private Context context;
		private String fontName;
		private String defaultFont;

		public FontAttributes(Context context, AttributeSet attrs) {
			this.context = context;
			// Only fontName is read, and the TypedArray is recycled right away, as the framework
			// requires.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontAttributes);
			fontName = a.getString(R.styleable.FontAttributes_fontName);
			a.recycle();
		}

		/**
		 * This must be called before setFont to have any effect, and it is used only when the XML
		 * gives no fontName.
		 */
		public void setDefaultFont(String font) {
			defaultFont = font;
		}
	}

	public static void setFont(CustomFontWidget widget, FontAttributes attributes) {
		String name = attributes.fontName != null ? attributes.fontName : attributes.defaultFont;
		// With neither name set, the widget keeps its current typeface.
		if (name == null) {
			return;
		}

		Typeface tf = cache.get(name);
		if (tf == null) {
			// A typeface is loaded from the assets only the first time a name is requested; later
			// widgets with that name get the same Typeface object.
			tf = Typeface.createFromAsset(attributes.context.getAssets(), name);
			cache.put(name, tf);
		}
		widget.setCustomTypeface(tf);
	}

}
