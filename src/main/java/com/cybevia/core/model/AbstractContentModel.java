/*
 * Base for models that carry a title, description and language. It adds three TEXT columns to the
 * inherited schema and copies them between the object, ContentValues, cursor rows and JSON. The
 * cursor and ContentValues methods extend the superclass versions, while the JSON method only sets
 * the three fields.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AbstractContentModel extends AbstractModel implements AbstractModel.JSONModel {

    @Override
    public ArrayList<String> tableColumns() {
        // These columns are appended after the inherited ones.
        ArrayList<String> columns = super.tableColumns();
        columns.add("title TEXT");
        columns.add("description TEXT");
        columns.add("language TEXT");
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("language", language);
        return values;
    }

    @Override
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        title = getString(c, "title");
        description = getString(c, "description");
        language = getString(c, "language");
    }

    @Override
    public void setAttributes(JSONObject json) {
        // Does not save; a missing key leaves the field as "".
        title = json.optString("title");
        description = json.optString("description");
        language = json.optString("language");
    }

    String language;
    String title;
    String description;

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() { return description; }

}
