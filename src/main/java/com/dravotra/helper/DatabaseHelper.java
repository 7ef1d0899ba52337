/*
 * Wraps one shared SQLiteOpenHelper, whose name and version are fixed by the first init call, and
 * offers static helpers that query, insert, update and delete through it. Callers register CREATE
 * and DROP statements before the database is first opened. onCreate replays the create list, while
 * onUpgrade replays the drop list and then the create list. DatabaseQuery carries the table,
 * selection, arguments, values, order and limit that each helper hands to SQLiteDatabase.
 */
package com.dravotra.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static DatabaseHelper helper = null;
    /**
     * These are static so the private constructor can pass them to the superclass constructor,
     * which runs before any instance field exists.
     */
    private static Context context;
    private static String databaseName = null;
    private static int databaseVersion = 0;

    private List<String> createTableSQLs = new ArrayList<String>();
    private List<String> dropTableSQLs = new ArrayList<String>();

    // Constructor
    private DatabaseHelper() {
        super(context, databaseName, null, databaseVersion);
    }

    // Statics
    public static DatabaseHelper init(Context _context, String name, int version)
    {
        // The context is replaced on every call, but name and version keep their first non-default
        // values, and once the helper exists later calls return that same instance.
        context = _context;
        if (databaseName == null) {
            databaseName = name;
        }
        if (databaseVersion == 0) {
            databaseVersion = version;
        }

        return getInstance();
    }

    public static DatabaseHelper getInstance()
    {
        // Lazy creation reads the static fields, so init has to run first; otherwise the version
        // passed is 0, which SQLiteOpenHelper rejects.
        if (helper == null) {
            helper = new DatabaseHelper();
        }

        return helper;
    }

    // Overrides
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // This runs only when the database file is first created, so statements registered after
        // that point are not applied until an upgrade.
        for (String sql : createTableSQLs) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade drops and rebuilds every registered table, so stored rows are lost rather
        // than migrated.
        for (String sql : dropTableSQLs) {
            db.execSQL(sql);
        }
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);

        // SQLite enforces foreign keys per connection, so the setting is switched on each time a
        // writable database is opened.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    // Externals
    public void addCreateTableSQL(String sql) {
        createTableSQLs.add(sql);
    }

    public void addDropTableSQL(String sql) {
        dropTableSQLs.add(sql);
    }

    // Internals
    public static Cursor execute(String query, String... args)
    {
        // The caller owns the returned cursor and has to close it.
        return getInstance().getReadableDatabase()
            .rawQuery(query, args);
    }

    public static int count(DatabaseQuery query)
    {
        SQLiteDatabase db = getInstance().getReadableDatabase();
        Cursor results = db.query(query.tableName, null,
                query.selection, query.args, null, null,
                query.order, query.limit);

        // The count respects the query's limit, so a limit of 10 caps the result at 10.
        int count = results.getCount();
        results.close();
        return count;
    }

    public static Cursor getAll(String tableName)
    {
        return get(new DatabaseQuery(tableName));
    }

    public static Cursor get(DatabaseQuery query)
    {
        SQLiteDatabase db = getInstance().getReadableDatabase();
        Cursor results = db.query(query.tableName, null,
                query.selection, query.args, null, null,
                query.order, query.limit);

        // Unlike count, this hands the cursor back open, and closing it is the caller's job.
        return results;
    }

    public static long insert(DatabaseQuery query)
    {
        SQLiteDatabase db = getInstance().getWritableDatabase();

        // Returns the new row id, or -1 when the insert fails.
        return db.insert(query.tableName, null, query.contentValues);
    }

    public static long update(DatabaseQuery query)
    {
        SQLiteDatabase db = getInstance().getWritableDatabase();

        return db.update(query.tableName, query.contentValues,
                query.selection, query.args);
    }

    public static long delete(DatabaseQuery query)
    {
        SQLiteDatabase db = getInstance().getWritableDatabase();

        return db.delete(query.tableName, query.selection, query.args);
    }

    public static long flush(String tableName)
    {
        // A query built from only a table name has a null selection, so every row of the table is
        // deleted.
        return delete(new DatabaseQuery(tableName));
    }

    public static void closeDB()
    {
        // Asking for a readable database can open it just so it can be closed.
        SQLiteDatabase db = getInstance().getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public static class DatabaseQuery
    {
        /**
         * A null field is passed through unchanged and means no WHERE, ORDER BY or LIMIT clause.
         */
        protected String selection = null;
        protected String[] args = null;
        protected ContentValues contentValues = null;
        protected String order = null;
        protected String limit = null;
        protected String tableName;

        public DatabaseQuery(String tableName) {
            this.tableName = tableName;
        }

        public DatabaseQuery(String tableName, ContentValues contentValues) {
            this.tableName = tableName;
            this.contentValues = contentValues;
        }

        public DatabaseQuery(String tableName, ContentValues contentValues,
                             String selection, String[] args)
        {
            this.tableName = tableName;
            this.contentValues = contentValues;
            this.selection = selection;
            this.args = args;
        }

        public DatabaseQuery(String tableName, String selection) {
            this.tableName = tableName;
            this.selection = selection;
        }

        public DatabaseQuery(String tableName, String selection, String[] args) {
            this.tableName = tableName;
            this.selection = selection;
            this.args = args;
        }

        public DatabaseQuery setContentValues(ContentValues contentValues) {
            this.contentValues = contentValues;
            return this;
        }

        public DatabaseQuery setSort(String column, boolean ascending) {
            // For example, setSort("name", false) yields "name desc".
            this.order = column + " " + (ascending ? "asc" : "desc");
            return this;
        }

        public DatabaseQuery setLimit(int limit) {
            this.limit = String.valueOf(limit);
            return this;
        }

        public DatabaseQuery setSelection(String selection) {
            this.selection = selection;
            return this;
        }

        public DatabaseQuery setArguments(String[] args) {
            this.args = args;
            return this;
        }
    }
}
