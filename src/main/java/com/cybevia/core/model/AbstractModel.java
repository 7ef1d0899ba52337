/*
 * Base for SQLite-backed records. Each subclass names its table and extends the column list, the
 * content values and the cursor reader. From those, the base class builds the CREATE and DROP
 * statements and runs find, save and delete through DatabaseHelper. The record's id decides
 * between insert and update, and both timestamps are set on save and stored as UTC text. Cursor
 * and JSON getters plus date helpers serve subclasses, while nested interfaces describe records
 * that load from JSON, submit over HTTP or can be shared.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.helper.Validation;
import com.dravotra.helper.DatabaseHelper;
import com.dravotra.helper.DatabaseHelper.DatabaseQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class AbstractModel {

	public final static String TEXT = " TEXT";
	public final static String INTEGER = " INTEGER";
	public final static String REAL = " REAL";
	/**
	 * Dates are stored as text in the yyyy-MM-dd HH:mm:ss UTC form that stringFromDate writes and
	 * parseDate reads.
	 */
	public final static String DATE = " TEXT";
	public final static String PRIMARY_KEY = " PRIMARY KEY";

	public final static String ASC = " ASC";
	public final static String DESC = " DESC";

	public final static String COLUMN_ID = "_id";
	public final static String COLUMN_CREATED_AT = "created_at";
	public final static String COLUMN_UPDATED_AT = "updated_at";
	public final static String COLUMN_TITLE = "title";
	public final static String COLUMN_DESCRIPTION = "description";
	public final static String COLUMN_THUMBNAIL = "thumbnail";
	public final static String COLUMN_SORT_ORDER = "sort_order";
	public final static String COLUMN_MD5 = "json_hash";
	
	public final static String COLUMN_LANGUAGE = "language";
	public final static String COLUMN_BACKGROUND = "background";
	
	/**
	 * Zero means not yet inserted: save then inserts, and delete skips the database.
	 */
	long id;
	Date createdAt, updatedAt;

	public abstract String getTableName();

	/**
	 * Joins each column definition with commas and no spaces; e.g. table foo with only the base
	 * columns gives CREATE TABLE foo(_id INTEGER PRIMARY KEY,created_at TEXT,updated_at TEXT),
	 * since each type constant carries its own leading space.
	 */
	public String createTableSQL() {
		String sql = "CREATE TABLE " + getTableName();
		ArrayList<String> columns = tableColumns();
		sql += "(";
		for (int index = 0; index < columns.size(); index++) {
			String column = columns.get(index);
			sql += column;
			if (index < columns.size() - 1) {
				sql += ",";
			}
		}
		sql += ")";
		return sql;
	}

	public String dropTableSQL() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * The override shown calls super first and then appends, so _id, created_at and updated_at
	 * stay at the front of the definition.
	 */
	public ArrayList<String> tableColumns() {
		final ArrayList<String> columns = new ArrayList<String>();
		columns.add(COLUMN_ID + INTEGER + PRIMARY_KEY);
		columns.add(COLUMN_CREATED_AT + DATE);
		columns.add(COLUMN_UPDATED_AT + DATE);
		return columns;
	}

	/**
	 * The id is left out, so the database assigns it on insert and an update never rewrites it; a
	 * null date is stored as an empty string.
	 */
	public ContentValues contentValues() {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_CREATED_AT, stringFromDate(createdAt));
		values.put(COLUMN_UPDATED_AT, stringFromDate(updatedAt));
		return values;
	}

	/**
	 * Reads the cursor's current row by column name, so the query behind it must select these
	 * columns.
	 */
	public void setAttributes(Cursor c) {
		id = getLong(c, COLUMN_ID);
		createdAt = getDate(c, COLUMN_CREATED_AT);
		updatedAt = getDate(c, COLUMN_UPDATED_AT);
	}

	/**
	 * Builds a table constraint aimed at the referenced table's _id; e.g. foreignKey("menu",
	 * "menu_id", true) gives FOREIGN KEY (menu_id) REFERENCES menu(_id) ON DELETE CASCADE.
	 */
	public String foreignKey(String table, String column, Boolean cascade) {
		String sql = String.format("FOREIGN KEY (%s) REFERENCES %s(%s)", column, table, COLUMN_ID);
		if (cascade) {
			sql += " ON DELETE CASCADE";
		}
		return sql;
	}

	/**
	 * The first value is the WHERE selection and any further values fill its ? placeholders in
	 * order; with no values there is no selection. Only the first matching row is loaded into this
	 * object, and when nothing matches the fields keep their previous values, so a fresh instance
	 * stays new.
	 */
	public AbstractModel find(final String...values) {
		final DatabaseQuery query = new DatabaseQuery(getTableName());
		
		switch (values.length) {
		case 0:
			break;
		case 1:
			query.setSelection(values[0]);
			break;
		default:
			// E.g. find("title = ? AND language = ?", "Home", "en") gives selection "title = ? AND
			// language = ?" with arguments {"Home", "en"}.
			final String[] arguments = new String[values.length - 1];
			for (int index = 1; index < values.length; index++) {
				arguments[index - 1] = values[index];
			}
			query.setSelection(values[0]);
			query.setArguments(arguments);
			break;
		}
		
		final Cursor c = DatabaseHelper.get(query);
		if (c.moveToFirst()) {
			setAttributes(c);
		}
		// Closed whether or not a row matched.
		c.close();
		return this;
	}

	public AbstractModel findById(long id) {
		// The id is written straight into the selection text rather than bound as an argument.
		return find(String.format("%s = %s", COLUMN_ID, id));
	}

	/**
	 * Returns true when the insert yields a positive row id or the update reports at least one row
	 * changed.
	 */
	public boolean save() {
		boolean success = false;
		long result;
		if (id == 0) {
			// Both stamps are set before contentValues is built, so the inserted row carries them.
			createdAt = new Date();
			updatedAt = new Date();
			result = DatabaseHelper.insert(new DatabaseQuery(getTableName(), contentValues()));
			id = result;
			success = result > 0 ? true : false;
		}
		else {
			// Only updated_at is refreshed; created_at is written back from whatever value was
			// loaded.
			updatedAt = new Date();
			result = DatabaseHelper.update(new DatabaseQuery(getTableName(), String.format("%s = %s", COLUMN_ID, id)).setContentValues(contentValues()));
			success = result > 0 ? true : false;
		}
		return success;
	}

	public boolean delete() {
		// Unsaved objects count as deleted
		boolean success = true;
		// A zero or negative id is treated as unsaved and reported as deleted.
		if (id > 0) {
			long deleted = DatabaseHelper.delete(new DatabaseQuery(getTableName(), String.format("%s = %s", COLUMN_ID, getId())));
			success = deleted > 0 ? true : false;
		}
		return success;
	}

	protected String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}
	
	protected long getLong(Cursor c, String column) {
		return c.getLong(c.getColumnIndex(column));
	}

	protected Integer getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	protected Double getDouble(Cursor c, String column) {
		return c.getDouble(c.getColumnIndex(column));
	}

	/**
	 * Booleans are stored as integers; any non-zero value reads as true.
	 */
	protected boolean getBoolean(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column)) != 0;
	}
	
	/**
	 * Falls back to orElse when the key is missing or holds JSON null.
	 */
	protected String getString(JSONObject json, String key, String orElse) {
		return json.has(key) && !json.isNull(key) ? json.optString(key) : orElse;
	}
	
	/**
	 * Any failure while parsing yields null instead of propagating.
	 */
	protected Date getDate(Cursor c, String column) {
		Date date = null;
		final String value = c.getString(c.getColumnIndex(column));
		try {
			date = parseDate(value);
		}
		catch (Exception ignore) {}
		return date;
	}
	
	protected static SimpleDateFormat getDateFormatter() {
		return getDateFormatter("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * A null format falls back to the default pattern, and a null time zone leaves the device's
	 * default zone; Locale.US keeps the pattern's digits and symbols independent of the device
	 * locale. Each call builds a new instance, so no formatter is shared.
	 */
	protected static SimpleDateFormat getDateFormatter(String format, TimeZone timeZone) {
		if (format == null) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		if (timeZone != null) {
			sdf.setTimeZone(timeZone);
		}
		return sdf;
	}
	
	protected String stringFromDate(Date date) {
		return date == null ? "" : getDateFormatter().format(date);
	}
	
	/**
	 * Returns null when Validation rejects the input or the text does not match the format, in
	 * which case the stack trace is printed.
	 */
	protected Date parseDate(String input, String format, TimeZone timeZone) {
		Date date = null;
		if (Validation.isValid(input)) {
			final SimpleDateFormat formatter = getDateFormatter(format, timeZone);
			try {
				date = formatter.parse(input);
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	protected Date parseDate(String input) {
		return parseDate(input, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"));
	}
	
	public long getId() {
		return id;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Zero or negative ids count as new.
	 */
	public boolean isNewObject() {
		return this.id < 1;
	}
	
	/**
	 * Builds a list of bind placeholders; e.g. count 3 gives "?, ?, ?", and a count of 1 or less
	 * still gives a single "?".
	 */
	protected static String getPlaceHolder(int count) {
		final StringBuilder sb = new StringBuilder();
		sb.append("?");
		for (int i=1; i<count; i++) {
			sb.append(", ?");
		}
		return sb.toString();
	}

    /**
     * Returns one new instance of each listed model class, with a fresh list built on every call.
     */
    public static List<AbstractModel> allModels() {
        List<AbstractModel> models = new ArrayList<AbstractModel>();
        if (models.isEmpty()) {
            models.add(new Activity());
            models.add(new Appy());
            models.add(new Cart());
            models.add(new CartItem());
            models.add(new Feedback());
            models.add(new Detail());
            models.add(new About());
            models.add(new Contact());
            models.add(new Geography());
            models.add(new Item());
            models.add(new Menu());
            models.add(new Page());
            models.add(new Image());
            models.add(new Video());
            models.add(new Plan());
            models.add(new PushNotification());
            models.add(new Reward());
            models.add(new Survey());
            models.add(new SearchResult());
            models.add(new SearchResultSection());
            models.add(new Statistic());
            models.add(new Session());
            models.add(new Theme());
            models.add(new IntermediateAboutAndImage());
            models.add(new IntermediateMenuAndPage());
            models.add(new IntermediateDetailAndMenu());
            models.add(new IntermediatePageAndItem());
            models.add(new IntermediateDetailAndContact());
            models.add(new IntermediatePageAndMedia());
            models.add(new DetailSurvey());
        }
        return models;
    }
	
	/**
	 * For models that fill their fields from a JSONObject.
	 */
	public interface JSONModel {
		void setAttributes(JSONObject json);
	}
	
	/**
	 * For models posted as name-value parameters to getUrl; submitDidDone receives the outcome,
	 * the raw response and its parsed JSON.
	 */
	public interface SubmitableModel {
		String getUrl();
		ArrayList<NameValuePair> getParameters();
		void submitDidDone(boolean success, HttpResponse response, JSONObject json);
	}
	
	public interface SharableModel {
		String getSharableType();
		String getSharableTitle();
		String getSharableID();
		void isViewing();
	}
	
}
