/*
 * Links detail records (left) to menus (right) through ap_detail_menu. The static create, remove
 * and cursor helpers each make a fresh instance so the inherited helpers know which tables to use.
 */
package com.cybevia.core.model;

import android.database.Cursor;

public class IntermediateDetailAndMenu extends AbstractIntermediateModel {
    public final static String TABLE_NAME = "ap_detail_menu";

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
        return Menu.TABLE_NAME;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public static boolean create(long detailId, long menuId, int sortOrder) {
        IntermediateDetailAndMenu detailMenu = new IntermediateDetailAndMenu();
        // detailId fills the left side of the link and menuId the right, matching the table order
        // declared above.
        return create(detailMenu, detailId, menuId, sortOrder);
    }

    public static boolean remove(long detailId, long menuId) {
        IntermediateDetailAndMenu detailMenu = new IntermediateDetailAndMenu();
        return remove(detailMenu, detailId, menuId);
    }

    public static Cursor getMenuCursor(long detailId, String condition) {
        IntermediateDetailAndMenu detailMenu = new IntermediateDetailAndMenu();
        // The optional condition is passed through unchanged; the right table here is ap_menu.
        return getRightCursor(detailMenu, detailId, condition);
    }
}
