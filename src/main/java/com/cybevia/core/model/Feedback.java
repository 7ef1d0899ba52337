/*
 * Queues user feedback locally in ap_feedback and posts it to the feedbacks API endpoint. Setters
 * fill the fields, and save stamps the current sharable object onto the row and writes it.
 * getParameters sends the same seven values the table stores. After a successful submission
 * submitDidDone deletes the local row, so rows left in the table are ones still waiting to be
 * sent, and allObjects reads every stored row back.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.AppManager;
import com.cybevia.core.helper.API;
import com.dravotra.helper.DatabaseHelper;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Feedback extends AbstractModel implements AbstractModel.SubmitableModel {
	public static final String TABLE_NAME = "ap_feedback";

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_APPY_ID = "appy_id";
	public static final String COLUMN_OBJECT = "object";
	public static final String COLUMN_OBJECT_ID = "object_id";

	private String name;
	private String email;
	private String comment;
	private String type;
	/**
	 * Kept as text here and in the appy_id column, unlike the integer appy_id used by Detail and
	 * Geography.
	 */
	private String appyId;
	private String object;
	private String objectId;

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ArrayList<String> tableColumns() {
		ArrayList<String> columns = super.tableColumns();

		columns.add("name TEXT");
		columns.add("email TEXT");
		columns.add("comment TEXT");
		columns.add("type TEXT");
		columns.add("appy_id TEXT");
		columns.add("object TEXT");
		columns.add("object_id TEXT");

		return columns;
	}

	@Override
	public ContentValues contentValues() {
		ContentValues cv = super.contentValues();

		cv.put("name", name);
		cv.put("email", email);
		cv.put("comment", comment);
		cv.put("type", type);
		cv.put("appy_id", appyId);
		cv.put("object", object);
		cv.put("object_id", objectId);

		return cv;
	}

	@Override
	public void setAttributes(Cursor cursor) {
		super.setAttributes(cursor);

		name = getString(cursor, "name");
		email = getString(cursor, "email");
		comment = getString(cursor, "comment");
		type = getString(cursor, "type");
		appyId = getString(cursor, "appy_id");
		object = getString(cursor, "object");
		objectId = getString(cursor, "object_id");
	}

	@Override
	public ArrayList<NameValuePair> getParameters() {
		// Parameter names match the column names, and their order follows the column order.
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("name", name));
		parameters.add(new BasicNameValuePair("email", email));
		parameters.add(new BasicNameValuePair("comment", comment));
		parameters.add(new BasicNameValuePair("type", type));
		parameters.add(new BasicNameValuePair("appy_id", appyId));
		parameters.add(new BasicNameValuePair("object", object));
		parameters.add(new BasicNameValuePair("object_id", objectId));

		return parameters;
	}

	@Override
	public String getUrl() {
		return API.url("feedbacks");
	}

	@Override
	public void submitDidDone(boolean returnStatus, HttpResponse response,
			JSONObject result) {
		// On failure the row is kept, so allObjects still returns it.
		if (returnStatus) {
			// Did send
			delete();
		}
	}

	@Override
	public boolean save() {
		// Every save overwrites object and objectId from the user's current sharable object, so
		// values given through setObject or setObjectId before saving are replaced.
		object = AppManager.getUserData().getSharableObject().getSharableType();
		objectId = AppManager.getUserData().getSharableObject().getSharableID();

		return super.save();
	}

	public static ArrayList<Feedback> allObjects() {
		ArrayList<Feedback> messages = new ArrayList<Feedback>();
		// Reads every row of ap_feedback, in the order the cursor returns them, into new Feedback
		// instances; an empty table gives an empty list.
		Cursor cursor = DatabaseHelper.getAll(TABLE_NAME);

		if (cursor.moveToFirst()) {

			do {
				Feedback message = new Feedback();
				message.setAttributes(cursor);

				messages.add(message);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return messages;
	}

	/**
	 * Plain setters; each value reaches the table only on the next save.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAppyId(String appyId) {
		this.appyId = appyId;
	}

	/**
	 * Kept only until the next save, which resets it from the sharable object.
	 */
	public void setObject(String object) {
		this.object = object;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
