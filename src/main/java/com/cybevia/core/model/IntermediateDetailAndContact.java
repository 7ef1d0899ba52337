/*
 * Joins detail records (left) to contacts (right) in ap_detail_contact, using the shared link
 * logic of AbstractIntermediateModel through static helpers that each build a fresh instance for
 * its table names. Its one difference from the sibling link classes is the sort order it supplies
 * for the contact cursor.
 */
package com.cybevia.core.model;

import android.database.Cursor;

import java.util.ArrayList;

public class IntermediateDetailAndContact extends AbstractIntermediateModel {
    public final static String TABLE_NAME = "ap_detail_contact";

    @Override
    public ArrayList<String> tableColumns() {
        // Adds no columns of its own; the link table keeps exactly the parent's column set.
        return super.tableColumns();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String leftTableName() {
        return "ap_detail";
    }

    @Override
    protected String rightTableName() {
        return "ap_contact";
    }


    // ------------------------------------------------------------------------
    // Custom methods
    // ------------------------------------------------------------------------

    @Override
    public String getRightCursorSortOrder() {
        // Contacts come back alphabetically by their title column instead of in the parent's
        // default order.
        return "title ASC";
    }

    public static boolean create(long detailId, long contactId, int sortOrder) {
        IntermediateDetailAndContact detailContact = new IntermediateDetailAndContact();
        return create(detailContact, detailId, contactId, sortOrder);
    }

    public static boolean remove(long detailId, long contactId) {
        IntermediateDetailAndContact detailContact = new IntermediateDetailAndContact();
        return remove(detailContact, detailId, contactId);
    }

    public static Cursor getContactCursor(long detailId, String condition) {
        IntermediateDetailAndContact detailContact = new IntermediateDetailAndContact();
        // The extra condition is passed to the shared helper unchanged, with detailId as the left
        // key.
        return getRightCursor(detailContact, detailId, condition);
    }
}
