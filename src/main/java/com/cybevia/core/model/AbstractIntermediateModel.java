/*
 * Base for join tables that link a row of leftTableName to a row of rightTableName with a sort
 * order. create and remove look up a link by both ids with FIND_SELECTION, then save or delete it.
 * getLeftCursor and getRightCursor use JOIN_SELECTION to list the rows on one side that are linked
 * to a given id on the other side, ordered by the overridable sort clauses. Subclasses supply the
 * two table names and may rename the id columns.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.helper.Validation;
import com.dravotra.helper.DatabaseHelper;

import java.util.ArrayList;

public abstract class AbstractIntermediateModel extends AbstractModel {


    protected static final String FIND_SELECTION = "%s = ? AND %s = ?";

    /**
     * The placeholders are the target table, this join table, the join column on the target side
     * and the filter column. With the defaults, the left query reads "...ON m._id = i.left_id
     * WHERE i.right_id = ?".
     */
    protected static final String JOIN_SELECTION =  "SELECT m.* FROM %s m INNER JOIN %s i ON m._id = i.%s WHERE i.%s = ?";

    protected abstract String leftTableName ();
    protected abstract String rightTableName ();
    protected String leftColumnName () {
        return "left_id";
    }
    protected String rightColumnName () {
        return "right_id";
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(leftColumnName() + " INTEGER");
        columns.add(rightColumnName() + " INTEGER");
        columns.add("sort_order INTEGER");
        // The foreign keys are added after both id columns are declared.
        columns.add(foreignKey(leftTableName(), leftColumnName(), true));
        columns.add(foreignKey(rightTableName(), rightColumnName(), true));
        return columns;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(leftColumnName(), leftId);
        values.put(rightColumnName(), rightId);
        values.put("sort_order", sortOrder);
        return values;
    }

    @Override
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        leftId = getLong(c, leftColumnName());
        rightId = getLong(c, rightColumnName());
        sortOrder = getInt(c, "sort_order");
    }

    long rightId;
    long leftId;
    int sortOrder;

    /**
     * Finds by both ids first, so save acts on a matching link row when one exists; sortOrder is
     * then overwritten with the new value.
     */
    public static boolean create(AbstractIntermediateModel model, long leftId, long rightId, int sortOrder) {
        String selection = String.format(FIND_SELECTION, model.leftColumnName(), model.rightColumnName());
        model.find(selection, String.valueOf(leftId), String.valueOf(rightId));
        model.leftId = leftId;
        model.rightId =rightId;
        model.sortOrder = sortOrder;

        return model.save();
    }

    public static boolean remove(AbstractIntermediateModel model, long leftId, long rightId) {
        String selection = String.format(FIND_SELECTION, model.leftColumnName(), model.rightColumnName());
        model.find(selection, String.valueOf(leftId), String.valueOf(rightId));

        // The result of delete is returned as is.
        return model.delete();
    }

    public static Cursor getLeftCursor (AbstractIntermediateModel model, long rightId, String condition) {
        String selection = JOIN_SELECTION;
        // The condition is inserted into the SQL verbatim (its '%' escaped for the format below),
        // and only the id is passed as a bound argument.
        if (Validation.isValid(condition))
            selection += " AND " + condition.replace("%", "%%");

        // The left query selects rows of the left table whose ids appear in left_id, with right_id
        // equal to the bound id.
        String query = String.format(selection, model.leftTableName(), model.getTableName(), model.leftColumnName(), model.rightColumnName());
        String sortOrder = model.getLeftCursorSortOrder();
        // A null or empty sort clause means the query has no ORDER BY.
        if (sortOrder != null && !sortOrder.isEmpty())
            query += " ORDER BY " + sortOrder;

        // rightId is the only bound argument and fills the single "?".
        return DatabaseHelper.execute(query, String.valueOf(rightId));
    }

    public static Cursor getRightCursor (AbstractIntermediateModel model, long leftId, String condition) {
        String selection = JOIN_SELECTION;
        if (Validation.isValid(condition))
            selection += " AND " + condition.replace("%", "%%");

        // Mirrors getLeftCursor with the roles swapped: it selects right-table rows by right_id,
        // filtered on left_id.
        String query = String.format(selection, model.rightTableName(), model.getTableName(), model.rightColumnName(), model.leftColumnName());
        String sortOrder = model.getRightCursorSortOrder();
        if (sortOrder != null && !sortOrder.isEmpty())
            query += " ORDER BY " + sortOrder;

        return DatabaseHelper.execute(query, String.valueOf(leftId));
    }

    public int getSortOrder() {
        return sortOrder;
    }

    // To override order by clause
    public String getLeftCursorSortOrder () {
        return "sort_order ASC";
    }

    // To override order by clause
    public String getRightCursorSortOrder () {
        return "sort_order ASC";
    }
}
