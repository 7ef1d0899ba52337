/*
 * Links pages (left) to items (right) through ap_page_item, using the shared join-table helpers.
 * Each static method creates a fresh instance only to supply the table names.
 */
package com.cybevia.core.model;

import android.database.Cursor;

public class IntermediatePageAndItem extends AbstractIntermediateModel {
    public final static String TABLE_NAME = "ap_page_item";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String leftTableName() {
        return "ap_page";
    }

    @Override
    protected String rightTableName() {
        return Item.TABLE_NAME;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public static boolean create(long pageId, long itemId, int sortOrder) {
        IntermediatePageAndItem pageItem = new IntermediatePageAndItem();
        // pageId is the left key and itemId the right; sortOrder is handed to the shared helper
        // unchanged.
        return create(pageItem, pageId, itemId, sortOrder);
    }

    public static boolean remove(long pageId, long itemId) {
        IntermediatePageAndItem pageItem = new IntermediatePageAndItem();
        return remove(pageItem, pageId, itemId);
    }

    public static Cursor getItemCursor(long pageId, String condition) {
        IntermediatePageAndItem pageItem = new IntermediatePageAndItem();
        // The right table here is ap_item, so the cursor concerns items linked to the given page.
        return getRightCursor(pageItem, pageId, condition);
    }
}
