/*
 * Keeps one search hit both as a row in a local SQLite table and as parsed server JSON.
 * createNewList empties the table and then builds one object for each array entry. Each entry
 * saves itself while it is parsed, so the table mirrors the latest response. Rows are read back
 * through the Cursor overload, which must use the same column names that contentValues writes. The
 * JSON does not supply sortOrder or sectionId, so SearchResultSection sets them before parsing,
 * and that links each row to its section.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dravotra.helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult extends AbstractModel implements AbstractModel.JSONModel {

	public static final String TABLE_NAME = "ap_search_result";
	public static final String COLUMN_APPY_ID = "appy_id";
	public static final String COLUMN_WELCOME_TEXT = "welcome_text";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_SECTION_ID = "section_id";

	public String getTableName() {
		return TABLE_NAME;
	}

	public ArrayList<String> tableColumns() {
		ArrayList<String> names = super.tableColumns();
		names.add(COLUMN_APPY_ID + " TEXT");
		// Literal column names such as "title", "thumbnail" and "sort_order" appear in
		// tableColumns, contentValues, setAttributes(Cursor) and getColumnTitle, so all of them
		// must change together.
		names.add("title" + " TEXT");
		names.add(COLUMN_CITY + " TEXT");
		names.add(COLUMN_COUNTRY + " TEXT");
		names.add(COLUMN_WELCOME_TEXT + " TEXT");
		names.add("thumbnail" + " TEXT");
		names.add("sort_order" + " INTEGER");
		names.add(COLUMN_SECTION_ID + " INTEGER");

		return names;
	}

	public ContentValues contentValues() {
		ContentValues values = super.contentValues();
		values.put(COLUMN_APPY_ID, appyId);
		values.put("title", title);
		values.put(COLUMN_CITY, city);
		values.put(COLUMN_COUNTRY, country);
		values.put(COLUMN_WELCOME_TEXT, welcomeText);
		values.put("thumbnail", thumbnail);
		values.put("sort_order", sortOrder);
		values.put(COLUMN_SECTION_ID, sectionId);

		return values;
	}

	public void setAttributes(Cursor c) {
		super.setAttributes(c);

		appyId = getString(c, COLUMN_APPY_ID);
		title = getString(c, "title");
		city = getString(c, COLUMN_CITY);
		country = getString(c, COLUMN_COUNTRY);
		welcomeText = getString(c, COLUMN_WELCOME_TEXT);
		thumbnail = getString(c, "thumbnail");
		sortOrder = getInt(c, "sort_order");
		sectionId = getLong(c, COLUMN_SECTION_ID);
	}

	public void setAttributes(JSONObject json) {
		// optString returns "" for a missing key, so absent fields are stored as empty strings,
		// not null.
		appyId = json.optString("appy_id");
		// The server sends the display title under "name", but it is kept in the "title" column.
		title = json.optString("name");
		city = json.optString("city");
		country = json.optString("country");
		welcomeText = json.optString("welcome_text");

		JSONObject background = json.optJSONObject("background");
		// The thumbnail comes from the nested "background" object; without that object it is
		// stored as "".
		thumbnail = background != null ? background.optString("ah_thumb") : "";

		// Saving happens here, so setSortOrder and setSearchResultSection must be called before
		// this method or their values are not written.
		save();
	}

	public static ArrayList<SearchResult> createNewList(JSONArray list) {
		// The table is flushed before parsing. If getJSONObject throws on a non-object entry, the
		// loop stops, old rows are already gone, and only the entries saved before the bad one
		// remain, both in the table and in the returned list.
		DatabaseHelper.flush(TABLE_NAME);

		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		try {
			for (int i = 0; i < list.length(); i++) {
				JSONObject resultJSON = list.getJSONObject(i);

				SearchResult result = new SearchResult();
				result.setAttributes(resultJSON);
				results.add(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	public static String getColumnTitle() {
		return "title";
	}

	public static String getColumnCountry() {
		return COLUMN_COUNTRY;
	}

	public String getAppyId() {
		return appyId;
	}

	public String getTitle() {
		return title;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getWelcomeText() {
		return welcomeText;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setSearchResultSection(SearchResultSection searchResultSection) {
		// Only the section's id is kept. The section should already be saved, as
		// SearchResultSection.setAttributes does, so that the id points to its stored row.
		sectionId = searchResultSection.getId();
	}

	String appyId;
	String title;
	String city;
	String country;
	String welcomeText;
	String thumbnail;
	int sortOrder;
	long sectionId;
}
