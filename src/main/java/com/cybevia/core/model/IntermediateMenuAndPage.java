/*
 * Links menus (left) to pages (right) in ap_menu_page, and Menu.setAttributes uses create and
 * remove here to keep a menu's page list in step with the server. Besides the shared create,
 * remove and cursor helpers it offers find for one specific pair.
 */
package com.cybevia.core.model;

import android.database.Cursor;

public class IntermediateMenuAndPage extends AbstractIntermediateModel {
    public final static String TABLE_NAME = "ap_menu_page";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String leftTableName() {
        return Menu.TABLE_NAME;
    }

    @Override
    protected String rightTableName() {
        return "ap_page";
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public static boolean create(long menuId, long pageId, int sortOrder) {
        IntermediateMenuAndPage menuPage = new IntermediateMenuAndPage();
        return create(menuPage, menuId, pageId, sortOrder);
    }

    public static boolean remove(long menuId, long pageId) {
        IntermediateMenuAndPage menuPage = new IntermediateMenuAndPage();
        return remove(menuPage, menuId, pageId);
    }

    public static IntermediateMenuAndPage find(long menuId, long pageId) {
        IntermediateMenuAndPage menuPage = new IntermediateMenuAndPage();
        // Column names come from the base class so the query matches the columns the link table
        // declares; both ids go in as bound arguments.
        String condition = String.format("%s = ? AND %s = ?", menuPage.leftColumnName(), menuPage.rightColumnName());
        menuPage.find(condition, String.valueOf(menuId), String.valueOf(pageId));
        // The instance is returned whether or not a row matched, so callers cannot test for null
        // to detect a missing link.
        return menuPage;
    }

    public static Cursor getPageCursor(long menuId, String condition) {
        IntermediateMenuAndPage menuPage = new IntermediateMenuAndPage();
        return getRightCursor(menuPage, menuId, condition);
    }
}
