/*
 * Persists a purchasable content item in ap_item, keeping the server's string id and a link to one
 * Image row by its database id. setAttributes(JSONObject) lets the parent fill the shared fields,
 * saves the embedded image so its id can be stored, then saves the item itself; the purchasable
 * methods report a fixed type name and the server id.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class Item extends AbstractPurchasableModel {
    public final static String TABLE_NAME = "ap_item";
    public final static String FOREIGN_KEY = "item_id";

    public final static String COLUMN_ITEM_ID = "item_id";
    public final static String COLUMN_IMAGE_ID = "image_id";

    String itemId;
    long imageId;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_ITEM_ID + " TEXT");
        columns.add(COLUMN_IMAGE_ID + " INTEGER");
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(COLUMN_ITEM_ID, itemId);
        values.put(COLUMN_IMAGE_ID, imageId);
        return values;
    }

    @Override
    public void setAttributes(Cursor cursor) {
        super.setAttributes(cursor);
        this.itemId = getString(cursor, COLUMN_ITEM_ID);
        this.imageId = getLong(cursor, COLUMN_IMAGE_ID);
    }

    @Override
    public void setAttributes(JSONObject object) {
        super.setAttributes(object);
        this.itemId = object.optString("id");

        Image image = new Image();
        // Loads the image currently referenced by imageId so the server's "image" data is written
        // onto that record; Image.setAttributes saves it, which is what gives getId() a value on
        // the next line.
        image.findById(imageId);
        image.setAttributes(object.optJSONObject("image"));
        this.imageId = image.getId();
        save();
    }

    @Override
    public String getForeignKeyCondition() {
        // Uses the numeric row id, not the server itemId; an item with id 42 yields "item_id =
        // 42".
        return String.format("%s = %s", FOREIGN_KEY, getId());
    }

    @Override
    public String getPurchasableType() {
        return "Appy::ContentItem";
    }

    @Override
    public String getPurchasableId() {
        return itemId;
    }

    // ------------------------------------------------------------------------
    // Custom methods
    // ------------------------------------------------------------------------

    public static Item findWithIdAndLanguage(String itemId, String language) {
        Item item = new Item();
        String condition = String.format("%s = ? AND %s = ?", COLUMN_ITEM_ID, "language");
        item.find(condition, itemId, language);
        // Both keys are set even when find matched nothing, so a new item saved later carries the
        // id and language it was looked up with.
        item.itemId = itemId;
        item.language = language;
        return item;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemImage() {
        return getImage().getThumb();
    }

    public Image getImage() {
        return (Image)new Image().findById(imageId);
    }
}
