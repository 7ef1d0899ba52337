/*
 * Caches survey questions in a local table keyed by survey id and language.
 * setAttributes(JSONObject) maps the JSON "id" to survey_id and saves immediately.
 * findWithIdAndLanguage looks up a stored row with a parameterised selection, so the values are
 * bound as "?" arguments and not placed into the SQL text.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class Survey extends AbstractModel implements AbstractModel.JSONModel {
	public static final String TABLE_NAME = "ap_survey";
	public static final String COLUMN_SURVEY_ID = "survey_id";
	public static final String COLUMN_QUESTION = "question";

	public String getTableName() {
		return TABLE_NAME;
	}

	public ArrayList<String> tableColumns() {
		ArrayList<String> names = super.tableColumns();
		names.add(COLUMN_SURVEY_ID + " TEXT");
		names.add(COLUMN_QUESTION + " TEXT");
		names.add("language" + " TEXT");

		return names;
	}

	public ContentValues contentValues() {
		ContentValues values = super.contentValues();
		values.put(COLUMN_SURVEY_ID, surveyId);
		values.put(COLUMN_QUESTION, question);
		values.put("language", language);

		return values;
	}

	public void setAttributes(Cursor c) {
		super.setAttributes(c);
		surveyId = getString(c, COLUMN_SURVEY_ID);
		question = getString(c, COLUMN_QUESTION);
		language = getString(c, "language");
	}

	public void setAttributes(JSONObject json) {
		// The server's "id" key becomes survey_id.
		surveyId = json.optString("id");
		question = json.optString("question");
		language = json.optString("language");

		save();
	}

	// public
	public static Survey findWithIdAndLanguage(String surveyId, String language) {
		Survey s = new Survey();
		String selection = String.format("%s = ? AND %s = ?", COLUMN_SURVEY_ID, "language");
		// The two arguments fill the two "?" placeholders in order: survey id first, then
		// language.
		s.find(selection, surveyId, language);
		// These fields are set after find, so whether or not a row was loaded, the returned object
		// carries the requested id and language for a later save.
		s.surveyId = surveyId;
		s.language = language;

		return s;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public String getQuestion() {
		return question;
	}

	String surveyId;
	String question;
	String language;
}
