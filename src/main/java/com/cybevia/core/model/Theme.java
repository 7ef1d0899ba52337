/*
 * Holds an app's colour scheme, logo, template and background image link, stored with a foreign
 * key to ap_appy. JSON parsing fills in default hex colours where keys are missing, updates the
 * image already linked by imageId, records that image's id, and then saves. current() lazily
 * caches one theme in a static field taken from Appy.current(), and setCurrent replaces it. The
 * colour getters combine a two-digit alpha with the stored six-digit RGB to form "#AARRGGBB" for
 * Color.parseColor.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONObject;

public class Theme extends AbstractModel implements AbstractModel.JSONModel {
	public static final String TABLE_NAME = "ap_theme";
	public static final String COLUMN_CONTENT_COLOR = "content_color";
	public static final String COLUMN_HIGHLIGHT_COLOR = "highlight_color";
	public static final String COLUMN_BACKGROUND_COLOR = "background_color";
	public static final String COLUMN_LOGO = "logo";
	public static final String COLUMN_TEMPLATE = "template";
	public static final String COLUMN_IMAGE_ID = "image_id";

	public String getTableName() {
		return TABLE_NAME;
	}

	public ArrayList<String> tableColumns() {
		ArrayList<String> names = super.tableColumns();
		names.add(COLUMN_CONTENT_COLOR + " TEXT");
		names.add(COLUMN_HIGHLIGHT_COLOR + " TEXT");
		names.add(COLUMN_BACKGROUND_COLOR + " TEXT");
		names.add(COLUMN_LOGO + " TEXT");
		names.add(COLUMN_TEMPLATE + " TEXT");
		names.add(COLUMN_IMAGE_ID + " INTEGER");
		names.add("appy_id" + " INTEGER");
		names.add(foreignKey("ap_appy", "appy_id", true));

		return names;
	}

	public ContentValues contentValues() {
		ContentValues values = super.contentValues();
		values.put("appy_id", appyId);
		values.put(COLUMN_CONTENT_COLOR, contentColor);
		values.put(COLUMN_HIGHLIGHT_COLOR, highlightColor);
		values.put(COLUMN_BACKGROUND_COLOR, backgroundColor);
		values.put(COLUMN_LOGO, logo);
		values.put(COLUMN_TEMPLATE, template);
		values.put(COLUMN_IMAGE_ID, imageId);

		return values;
	}

	public void setAttributes(Cursor c) {
		super.setAttributes(c);
		appyId = getInt(c, "appy_id");
		contentColor = getString(c, COLUMN_CONTENT_COLOR);
		highlightColor = getString(c, COLUMN_HIGHLIGHT_COLOR);
		backgroundColor = getString(c, COLUMN_BACKGROUND_COLOR);
		logo = getString(c, COLUMN_LOGO);
		template = getString(c, COLUMN_TEMPLATE);
		imageId = getLong(c, COLUMN_IMAGE_ID);
	}

	public void setAttributes(JSONObject json) {
		// The fallbacks apply only when a key is missing. For example, no "text_color" gives
		// "FFFFFF", which is six hex digits with no "#" sign, the form the colour getters expect.
		contentColor = json.optString("text_color", "FFFFFF");
		highlightColor = json.optString("text_highlight_color", "FAA800");
		backgroundColor = json.optString("background_color", "000000");

		JSONObject logo = json.optJSONObject("logo");
		this.logo = logo != null ? logo.optString("ah_small") : "";
		template = json.optString("device_template");

		Image image = new Image();
		// imageId still holds the value loaded from the database, so the background JSON is
		// applied to the image this theme already links. The id the image ends up with is then
		// stored.
		image.findById(imageId);
		image.setAttributes(json.optJSONObject("background"));
		imageId = image.getId();

		save();
	}

	// public
	public static Theme current() {
		// If the current Appy is new, nothing is cached and null is returned, so the next call
		// tries again.
		if (currentTheme == null) {
			Appy appy = Appy.current();
			if (!appy.isNewObject()) {
				currentTheme = appy.getTheme();
			}
		}

		return currentTheme;
	}

	public void setCurrent() {
		currentTheme = this;
	}

	public void setAppy(Appy appy) {
		appyId = appy.getId();
	}

	public int getContentColor() {
		return getContentColor(1.0f);
	}

	public int getContentColor(float alpha) {
		// A stored colour that is not six hex digits makes Color.parseColor throw
		// IllegalArgumentException.
		return Color.parseColor("#" + getAlpha(alpha) + contentColor);
	}

	public int getHighlightColor() {
		return getHighlightColor(1.0f);
	}

	public int getHighlightColor(float alpha) {
		return Color.parseColor("#" + getAlpha(alpha) + highlightColor);
	}

	public int getBackgroundColor() {
		return getBackgroundColor(1.0f);
	}

	public int getBackgroundColor(float alpha) {
		return Color.parseColor("#" + getAlpha(alpha) + backgroundColor);
	}

	public String getLogo() {
		return logo;
	}

	public String getTemplate() {
		return template;
	}

	/**
	 * Each call creates a new Image and looks it up again; the result is not cached.
	 */
	public Image getImage() {
		return (Image) new Image().findById(imageId);
	}

	// private
	private String getAlpha(float alpha) {
		// alpha is expected in 0..1. For example, 1.0 gives 255, which is "ff". 0.5 gives 127.5,
		// truncated to 127, which is "7f", so "FFFFFF" becomes "#7fFFFFFF".
		alpha = 255 * alpha;
		// always two hex digits so the colour string keeps its ARGB length
		return String.format("%02x", (int) alpha);
	}

	long appyId;
	String contentColor;
	String highlightColor;
	String backgroundColor;
	String logo;
	String template;
	long imageId;
	static Theme currentTheme;
}
