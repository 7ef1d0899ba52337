/*
 * Stores groups of search hits and reads them back, optionally narrowed by a text filter.
 * createNewList flushes both the section table and the result table. Each section then saves
 * itself and creates one SearchResult for each entry in its "apps" array, tagged with the section
 * id and the entry's array index. all(filter) loads sections ordered by sort_order, gives each one
 * the filter, and keeps only those whose count of matching results is above zero. getSearchResults
 * then loads those results with the same condition string, so counting and loading agree.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.helper.Validation;
import com.dravotra.helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultSection extends AbstractModel implements AbstractModel.JSONModel {

	public static final String TABLE_NAME = "ap_search_result_section";

	public String getTableName() {
		return TABLE_NAME;
	}

	public ArrayList<String> tableColumns() {
		ArrayList<String> names = super.tableColumns();
		names.add("title" + " TEXT");
		names.add("sort_order" + " INTEGER");

		return names;
	}
	
	public ContentValues contentValues() {
		ContentValues values = super.contentValues();
		values.put("title", title);
		values.put("sort_order", sortOrder);
		
		return values;
	}
	
	public void setAttributes(Cursor c) {
		super.setAttributes(c);
		title = getString(c, "title");
		sortOrder = getInt(c, "sort_order");
	}

	public void setAttributes(JSONObject json) {
		title = json.optString("title");
		sortOrder = json.optInt("sort_order");
		// The section is saved before its children are built, so the id that each SearchResult
		// copies refers to this row.
		save();

		JSONArray apps = json.optJSONArray("apps");
		// A missing "apps" array skips the loop and leaves a section with no results, which all()
		// later hides.
		for (int i = 0; apps != null && i < apps.length(); i++) {
			SearchResult result = new SearchResult();
			result.setSearchResultSection(this);
			// The array index becomes the result's sort order, so results read back sorted by
			// sort_order keep the server's order.
			result.setSortOrder(i);
			result.setAttributes(apps.optJSONObject(i));
		}
	}

	public static ArrayList<SearchResultSection> createNewList(JSONArray list) {
		DatabaseHelper.flush(TABLE_NAME);
		// Results are only ever rebuilt through their sections, so both tables are cleared
		// together to avoid rows pointing at old section ids.
		DatabaseHelper.flush(SearchResult.TABLE_NAME);

		ArrayList<SearchResultSection> results = new ArrayList<SearchResultSection>();
		try {
			for (int i = 0; i < list.length(); i++) {
				JSONObject resultJSON = list.getJSONObject(i);

				SearchResultSection result = new SearchResultSection();
				result.setAttributes(resultJSON);
				results.add(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	public static ArrayList<SearchResultSection> all(String filter) {
		ArrayList<SearchResultSection> objects = new ArrayList<SearchResultSection>();
		Cursor c = DatabaseHelper.get(new DatabaseHelper.DatabaseQuery(TABLE_NAME).setSort("sort_order", true));
		if (c.moveToFirst()) {
			do {
				SearchResultSection obj = new SearchResultSection();
				obj.setAttributes(c);
				obj.filter = filter;

				// This runs one count query per section. With no usable filter, it keeps any
				// section that has at least one result.
				if (obj.numberOfSearchResults() > 0) {
					objects.add(obj);
				}

			} while (c.moveToNext());
		}
		c.close();

		return objects;
	}

	public String getTitle() {
		return title;
	}

	private int numberOfSearchResults() {
		return DatabaseHelper.count(new DatabaseHelper.DatabaseQuery(SearchResult.TABLE_NAME, getSearchResultCondition()));
	}

	public ArrayList<SearchResult> getSearchResults() {
		ArrayList<SearchResult> objects = new ArrayList<SearchResult>();
		Cursor c = DatabaseHelper.get(new DatabaseHelper.DatabaseQuery(SearchResult.TABLE_NAME, getSearchResultCondition()).setSort(
				"sort_order", true));
		if (c.moveToFirst()) {
			do {
				SearchResult obj = new SearchResult();
				obj.setAttributes(c);
				objects.add(obj);

			} while (c.moveToNext());
		}
		c.close();

		return objects;
	}

	private String getSearchResultCondition() {
		// The base condition restricts results to this section's id. For example, id 5 gives
		// "section_id = 5".
		String condition = SearchResult.COLUMN_SECTION_ID + " = " + getId();

		if (Validation.isValid(filter)) {
			// The wrapped value is written back into filter, so a later call wraps it again. For
			// example, "rome" becomes "%rome%" and then "%%rome%%", and LIKE matches the same rows
			// either way.
			filter = "%" + filter + "%";
			// quotes are doubled so the filter stays inside the SQL string literal
			String escapedFilter = filter.replace("'", "''");
			// For id 5 and filter "rome", the condition becomes "section_id = 5 AND ((title LIKE
			// '%rome%') OR (country LIKE '%rome%') OR (city LIKE '%rome%'))".
			condition += String.format(" AND ((%s LIKE '%s') OR (%s LIKE '%s') OR (%s LIKE '%s'))",
					"title", escapedFilter, SearchResult.COLUMN_COUNTRY, escapedFilter,
					SearchResult.COLUMN_CITY, escapedFilter);
		}

		return condition;
	}

	String title;
	int sortOrder;
	String filter;
}
