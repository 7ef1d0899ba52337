/*
 * Queues statistic payloads and submits them to the "statistics" API endpoint. Each record stores
 * a date and a data string, but only the data string is sent as a parameter. A successful submit
 * deletes the row. A failed submit changes nothing, so a record stays queued only if it was saved
 * before submission, which is unlike Session, where a failure saves the record itself.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.helper.API;
import com.dravotra.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Statistic extends AbstractModel implements AbstractModel.SubmitableModel {
	public static final String TABLE_NAME = "ap_statistic";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_DATA = "data";

	public String getTableName() {
		return TABLE_NAME;
	}

	public ArrayList<String> tableColumns() {
		ArrayList<String> names = super.tableColumns();
		names.add(COLUMN_DATE + " TEXT");
		names.add(COLUMN_DATA + " TEXT");

		return names;
	}

	public ContentValues contentValues() {
		ContentValues values = super.contentValues();
		values.put(COLUMN_DATE, stringFromDate(date));
		values.put(COLUMN_DATA, data);

		return values;
	}

	public void setAttributes(Cursor c) {
		super.setAttributes(c);
		date = getDate(c, COLUMN_DATE);
		data = getString(c, COLUMN_DATA);
	}

	public ArrayList<NameValuePair> getParameters() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The date column is never sent; it exists only in local storage.
		params.add(new BasicNameValuePair(COLUMN_DATA, data));

		return params;
	}

	public String getUrl() {
		return API.url("statistics");
	}

	public void submitDidDone(boolean success, HttpResponse response, JSONObject json) {
		// If the upload fails, the row is neither saved nor deleted, so the caller decides whether
		// it stays queued.
		if (success) {
			delete();
		}
	}

	// public
	public void setDate(Date date) {
		this.date = date;
	}

	public void setData(String data) {
		this.data = data;
	}

	public static ArrayList<Statistic> allObjects() {
		ArrayList<Statistic> objects = new ArrayList<Statistic>();
		// Every stored statistic is loaded, without filter or sort, as the set of records to
		// submit.
		Cursor c = DatabaseHelper.getAll(Statistic.TABLE_NAME);
		if (c.moveToFirst()) {
			do {
				Statistic obj = new Statistic();
				obj.setAttributes(c);
				objects.add(obj);
			} while (c.moveToNext());
		}
		c.close();

		return objects;
	}

	// private
	private Date date;
	private String data;
}
