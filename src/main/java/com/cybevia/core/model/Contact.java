/*
 * Caches contacts per language in ap_contact. Rows come from JSON, where id and name map to
 * contact_id and title, and each parsed object is saved at once. findWithIdAndLanguage looks a
 * contact up by id and language.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class Contact extends AbstractModel implements AbstractModel.JSONModel {
    public final static String TABLE_NAME = "ap_contact";

    public final static String COLUMN_CONTACT_ID = "contact_id";
    public final static String COLUMN_AREA = "area";
    public final static String COLUMN_NUMBER = "number";

    String contactId;
    String title;
    String description;
    String area;
    String number;
    String language;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_CONTACT_ID + " TEXT");
        columns.add("title" + " TEXT");
        columns.add("description" + " TEXT");
        columns.add(COLUMN_AREA + " TEXT");
        columns.add(COLUMN_NUMBER + " TEXT");
        columns.add("language" + " TEXT");
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(COLUMN_CONTACT_ID, contactId);
        values.put("title", title);
        values.put("description", description);
        values.put(COLUMN_AREA, area);
        values.put(COLUMN_NUMBER, number);
        values.put("language", language);
        return values;
    }

    @Override
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        contactId    = getString(c, COLUMN_CONTACT_ID);
        title        = getString(c, "title");
        description  = getString(c, "description");
        area         = getString(c, COLUMN_AREA);
        number       = getString(c, COLUMN_NUMBER);
        language     = getString(c, "language");
    }

    @Override
    public void setAttributes(JSONObject json) {
        // optString yields an empty string for a missing key, so absent fields are stored as empty
        // text rather than null.
        this.contactId      = json.optString("id");
        this.title          = json.optString("name");
        this.description    = json.optString("description");
        this.area           = json.optString("area");
        this.number         = json.optString("number");
        this.language       = json.optString("language");
        // Saving here means that parsing a JSON object also writes or updates its row.
        save();
    }

    /**
     * Binds both values through ? parameters. Whether or not a row matched, the returned contact
     * carries the requested id and language, so a miss still yields an object keyed by them.
     * isNewObject tells the two cases apart.
     */
    public static Contact findWithIdAndLanguage(String contactId, String language) {
        Contact contact = new Contact();
        String selection = String.format("%s = ? AND %s = ?", COLUMN_CONTACT_ID, "language");
        contact.find(selection, contactId, language);
        contact.contactId = contactId;
        contact.language = language;
        return contact;
    }

    public String getContactId() {
        return contactId;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getArea() {
        return area;
    }

    public String getDescription() {
        return description;
    }
}
