/*
 * Join-table model linking detail rows in ap_detail to survey rows in ap_survey, adding no columns
 * of its own. Each static helper builds a throwaway instance only so the base class can read these
 * table names.
 */
package com.cybevia.core.model;

import android.database.Cursor;

import java.util.ArrayList;

public class DetailSurvey extends AbstractIntermediateModel {
	public static final String TABLE_NAME = "ap_detail_survey";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String leftTableName() {
		return Detail.TABLE_NAME;
	}

	@Override
	protected String rightTableName() {
		return "ap_survey";
	}
	
	@Override
	public ArrayList<String> tableColumns() {
		return super.tableColumns();
	}
	
	/**
	 * order keeps the survey's position in the detail's JSON array.
	 */
	public static boolean create(long detailId, long surveyId, int order) {
		DetailSurvey detailSurvey = new DetailSurvey();
		
		return create(detailSurvey, detailId, surveyId, order);
	}
	
	public static boolean remove(long detailId, long surveyId) {
		DetailSurvey detailSurvey = new DetailSurvey();
		
		return remove(detailSurvey, detailId, surveyId);
	}
	
	public static Cursor getSurveyCursor(long detailId, String extra) {
		DetailSurvey detailSurvey = new DetailSurvey();
		
		return getRightCursor(detailSurvey, detailId, extra);
	}
}
