/*
 * Maps an image record holding six URL strings, sized from thumb up to xxlarge, on top of the
 * media columns inherited from AbstractMedia. tableColumns, contentValues and
 * setAttributes(Cursor) each extend the parent's result with the same six column names, so a
 * column added to one of them must be added to the other two or it will not round-trip.
 * setAttributes(JSONObject) fills the fields from a server object and saves at once, and
 * getPageImageUrl picks a size by device class.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dravotra.helper.DeviceHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class Image extends AbstractMedia implements AbstractModel.JSONModel {
    public final static String TABLE_NAME = "ap_image";
    public final static String FOREIGN_KEY = "media_id";

    public final static String COLUMN_THUMB = "thumb";
    public final static String COLUMN_SMALL = "small";
    public final static String COLUMN_MEDIUM = "medium";
    public final static String COLUMN_LARGE = "large";
    public final static String COLUMN_XLARGE = "xlarge";
    public final static String COLUMN_XXLARGE = "xxlarge";

    String thumb;
    String small;
    String medium;
    String large;
    String xlarge;
    String xxlarge;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        // Starts from the parent's list so the inherited media columns come first, then appends
        // the six size columns as TEXT.
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_THUMB + " TEXT");
        columns.add(COLUMN_SMALL + " TEXT");
        columns.add(COLUMN_MEDIUM + " TEXT");
        columns.add(COLUMN_LARGE + " TEXT");
        columns.add(COLUMN_XLARGE + " TEXT");
        columns.add(COLUMN_XXLARGE + " TEXT");
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(COLUMN_THUMB, thumb);
        values.put(COLUMN_SMALL, small);
        values.put(COLUMN_MEDIUM, medium);
        values.put(COLUMN_LARGE, large);
        values.put(COLUMN_XLARGE, xlarge);
        values.put(COLUMN_XXLARGE, xxlarge);
        return values;
    }

    @Override
    public void setAttributes(Cursor cursor) {
        super.setAttributes(cursor);
        this.thumb = getString(cursor, COLUMN_THUMB);
        this.small = getString(cursor, COLUMN_SMALL);
        this.medium = getString(cursor, COLUMN_MEDIUM);
        this.large = getString(cursor, COLUMN_LARGE);
        this.xlarge = getString(cursor, COLUMN_XLARGE);
        this.xxlarge = getString(cursor, COLUMN_XXLARGE);
    }

    @Override
    public void setAttributes(JSONObject object) {
        // Server keys carry an "ah_" prefix; optString gives an empty string, not null, when a key
        // is absent, so a missing size is stored as "". Only the six size fields are read here,
        // and the save inside this call is what lets Item and Menu read getId() right after it
        // returns.
        this.thumb = object.optString("ah_thumb");
        this.small = object.optString("ah_small");
        this.medium = object.optString("ah_medium");
        this.large = object.optString("ah_large");
        this.xlarge = object.optString("ah_xlarge");
        this.xxlarge = object.optString("ah_xxlarge");
        save();
    }

    // Media type 1 identifies images
    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    public String getPageImageUrl() {
        // Phones get the medium URL and other devices the large one; on a tablet, for example,
        // this returns the value that came from "ah_large".
        return DeviceHelper.isPhone() ? getMedium() : getLarge();
    }

    // ------------------------------------------------------------------------
    // Custom getters
    // ------------------------------------------------------------------------

    public String getThumb() {
        return thumb;
    }

    public String getSmall() {
        return small;
    }

    public String getMedium() {
        return medium;
    }

    public String getLarge() {
        return large;
    }

    public String getXlarge() {
        return xlarge;
    }

    public String getXxlarge() {
        return xxlarge;
    }
}
