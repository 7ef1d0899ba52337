/*
 * Models an about record stored in ap_about, tied to an ap_detail row by detail_id and linked to
 * images through IntermediateAboutAndImage. setAttributes(JSONObject) copies the server fields,
 * saves the row, then makes its image links match the "pictures" array. The cursor and
 * ContentValues methods round-trip the same columns. Facilities and property types are stored as
 * comma-joined strings, and getFacilities splits them back into a list.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class About extends AbstractModel implements AbstractModel.JSONModel {

    public static final String TABLE_NAME = "ap_about";

    public static final String COLUMN_UNITS = "units";
    public static final String COLUMN_RATING = "rating";
    public static final String COLUMN_PROPERTY_TYPES = "property_types";
    public static final String COLUMN_FACILITIES = "facilities";
    public static final String COLUMN_DESCRIPTION = "description";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_UNITS + " TEXT");
        columns.add(COLUMN_RATING + " TEXT");
        columns.add(COLUMN_PROPERTY_TYPES + " TEXT");
        columns.add(COLUMN_FACILITIES + " TEXT");
        columns.add(COLUMN_DESCRIPTION + " TEXT");
        // The column is declared before the foreign key constraint that refers to it.
        columns.add("detail_id INTEGER");
        columns.add(foreignKey("ap_detail", "detail_id", true));
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put("detail_id", detailId);
        values.put(COLUMN_UNITS, units);
        values.put(COLUMN_RATING, rating);
        values.put(COLUMN_PROPERTY_TYPES, propertyTypes);
        values.put(COLUMN_FACILITIES, facilities);
        values.put(COLUMN_DESCRIPTION, description);
        return values;
    }

    @Override
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        detailId = getInt(c, "detail_id");
        units = getString(c, COLUMN_UNITS);
        rating = getString(c, COLUMN_RATING);
        propertyTypes = getString(c, COLUMN_PROPERTY_TYPES);
        facilities = getString(c, COLUMN_FACILITIES);
        description = getString(c, COLUMN_DESCRIPTION);
    }

    @Override
    public void setAttributes(JSONObject json) {
        // optString gives "" for a missing key. detailId is not set from JSON, so setDetail has to
        // be called first for the save to store it.
        units = json.optString("units");
        // The JSON key "star_rating" is stored in the rating column.
        rating = json.optString("star_rating");
        facilities = stringFromJSONArray(json.optJSONArray("facilities"), ",");
        propertyTypes = stringFromJSONArray(json.optJSONArray("property_types"), ",");
        description = json.optString("description");

        // Saved before the loop because the links created below use this record's id.
        save();

        JSONArray imagesJSON = json.optJSONArray("pictures");
        // Currently linked images; the loop removes those still present, so the ones left over are
        // the links to drop.
        ArrayList<Image> images = getImages();
        // Without a "pictures" array, no image stays linked.
        for (int i = 0; imagesJSON != null && i < imagesJSON.length(); i++) {
            JSONObject imageJSON = imagesJSON.optJSONObject(i);
            Image image = new Image();
            // Looks the image up by media id, then fills it from the nested "image" object.
            image.findWithMediaId(imageJSON.optString("id"));
            image.setAttributes(imageJSON.optJSONObject("image"));

            // The array position is the sort order, so the third picture gets 2.
            IntermediateAboutAndImage.create(id, image.getId(), i);

            // Images still present are kept; the rest get unlinked below
            for (Image _image : images)
                if (_image.getId() == image.getId()) {
                    // Breaking right after the removal ends iteration over the changed list before
                    // the iterator's next step, which would otherwise throw.
                    images.remove(_image);
                    break;
                }
        }

        // These linked images are no longer in the JSON, so their links are removed.
        for (Image image : images)
            IntermediateAboutAndImage.remove(id, image.getId());
    }

    long detailId;
    String units;
    String rating;
    String propertyTypes;
    String facilities;
    String description;

    public void setDetail (Detail detail) {
        this.detailId = detail.getId();
    }

    public String getUnits() {
        return units;
    }

    public String getRating() {
        return rating;
    }

    public ArrayList<String> getFacilities() {
        // Null or empty gives an empty list; "pool,spa" gives [pool, spa]. Each call returns a new
        // list.
        return facilities != null && !facilities.isEmpty() ? new ArrayList<String>(Arrays.asList(facilities.split(","))) : new ArrayList< String>();
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Image> getImages() {
        ArrayList<Image> images = new ArrayList<Image>();
        Cursor c = IntermediateAboutAndImage.getImageCursor(id, null);
        if (c.moveToFirst())
            do {
                Image image = new Image();
                image.setAttributes(c);
                images.add(image);
            } while (c.moveToNext());
        // The cursor is closed once every row has been copied into an Image.
        c.close();

        return images;
    }

    /**
     * Joins non-empty values with the delimiter, e.g. ["pool","spa"] with "," gives "pool,spa". A
     * missing array gives "".
     */
    private String stringFromJSONArray (JSONArray array, String delimiter) {
        String result = "";
        for (int i = 0; array != null && i < array.length(); i++) {
            String value = array.optString(i);
            // Empty entries are skipped, so ["pool","","spa"] gives "pool,spa" with no doubled
            // delimiter.
            if (!value.isEmpty()) {
                if (!result.isEmpty())
                    result += delimiter;
                result += array.optString(i, "");
            }
        }

        return result;
    }

}
