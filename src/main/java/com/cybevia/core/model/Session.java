/*
 * Records app usage sessions, each with an appy id and start and stop times, and submits them to
 * the "sessions" API endpoint. create builds an instance in memory without storing it. allObjects
 * reloads every stored session for submission. getParameters formats the dates with the shared
 * formatter. submitDidDone deletes the row when the upload succeeds and saves it when the upload
 * fails, so unsent sessions stay in the table for a later attempt. Dates are stored as text
 * through stringFromDate and read back with getDate.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.helper.API;
import com.dravotra.helper.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Session extends AbstractModel implements AbstractModel.SubmitableModel {
	public static final String TABLE_NAME = "ap_session";
	public static final String COLUMN_APPY_ID = "appy_id";
	public static final String COLUMN_START = "start";
	public static final String COLUMN_STOP = "stop";

	public String getTableName() {
		return TABLE_NAME;
	}

	public ArrayList<String> tableColumns() {
		ArrayList<String> names = super.tableColumns();
		names.add(COLUMN_APPY_ID + " TEXT");
		names.add(COLUMN_START + " TEXT");
		names.add(COLUMN_STOP + " TEXT");

		return names;
	}

	public ContentValues contentValues() {
		ContentValues values = super.contentValues();
		values.put(COLUMN_APPY_ID, appyId);
		// Dates are stored as text columns, and setAttributes(Cursor) turns them back into Date
		// objects with getDate.
		values.put(COLUMN_START, stringFromDate(start));
		values.put(COLUMN_STOP, stringFromDate(stop));

		return values;
	}

	public void setAttributes(Cursor c) {
		super.setAttributes(c);
		appyId = getString(c, COLUMN_APPY_ID);
		start = getDate(c, COLUMN_START);
		stop = getDate(c, COLUMN_STOP);
	}

	public ArrayList<NameValuePair> getParameters() {
		SimpleDateFormat formatter = getDateFormatter();

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appy_id", appyId));
		// start and stop must both be set here, because the formatter needs a real Date for each
		// one.
		params.add(new BasicNameValuePair(COLUMN_START, formatter.format(start)));
		params.add(new BasicNameValuePair(COLUMN_STOP, formatter.format(stop)));

		return params;
	}

	public String getUrl() {
		return API.url("sessions");
	}

	/**
	 * A failed upload saves the session, so one created by create() reaches the database only on
	 * failure. A successful upload removes any stored copy.
	 */
	public void submitDidDone(boolean success, HttpResponse response, JSONObject json) {
		if (success) {
			delete();
		} else {
			save();
		}
	}

	// public static
	public static Session create(String appyId, Date start, Date stop) {
		Session s = new Session();
		s.appyId = appyId;
		s.start = start;
		s.stop = stop;
		return s;
	}

	public static ArrayList<Session> allObjects() {
		ArrayList<Session> objects = new ArrayList<Session>();
		Cursor c = DatabaseHelper.getAll(Session.TABLE_NAME);
		if (c.moveToFirst()) {
			do {
				Session obj = new Session();
				obj.setAttributes(c);
				objects.add(obj);
			} while (c.moveToNext());
		}
		c.close();

		return objects;
	}

	// private
	private String appyId;
	private Date start;
	private Date stop;
}
