/*
 * Keeps the feature flags of an appy's plan in ap_plan, one row linked to ap_appy through appy_id.
 * Flags come from server JSON with a default for each missing key, are stored as INTEGER 1 or 0,
 * and are read back as booleans. Only the JSON import saves on its own, and what it writes
 * includes appyId, so setAppy has to be called before it for the stored row to carry the link.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.core.AppManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class Plan extends AbstractModel implements AbstractModel.JSONModel {

    public static final String TABLE_NAME = "ap_plan";

    // Columns
    public static final String COLUMN_ENABLE_QUERY_SEARCH = "enable_query_search";
    public static final String COLUMN_ENABLE_DIRECTORY = "enable_directory";
    public static final String COLUMN_ENABLE_LOGO_BADGE = "enable_logo_badge";
    public static final String COLUMN_ENABLE_ROOM_CONTROL = "enable_room_control";
    public static final String COLUMN_ENABLE_ROYALTY_PROGRAM = "enable_royalty_program";


    // Attributes
    long appyId;

    /**
     * Each flag is true when the matching feature is allowed by the plan; the JSON defaults decide
     * its value when the server leaves a key out.
     */
    boolean enableQuerySearch;
    boolean enableDirectory;
    boolean enableLogoBadge;
    boolean enableRoomControl;
    boolean enableRoyaltyProgram;


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        final ArrayList<String> columnNames = super.tableColumns();
        columnNames.add(COLUMN_ENABLE_QUERY_SEARCH + " INTEGER");
        columnNames.add(COLUMN_ENABLE_DIRECTORY + " INTEGER");
        columnNames.add(COLUMN_ENABLE_LOGO_BADGE + " INTEGER");
        columnNames.add(COLUMN_ENABLE_ROOM_CONTROL + " INTEGER");
        columnNames.add(COLUMN_ENABLE_ROYALTY_PROGRAM + " INTEGER");
        // appy_id is declared as an INTEGER column, and the foreignKey entry after it ties that
        // column to the ap_appy table.
        columnNames.add("appy_id INTEGER");
        columnNames.add(foreignKey("ap_appy", "appy_id", true));
        return columnNames;
    }

    @Override
    public ContentValues contentValues() {
        ContentValues contentValues = super.contentValues();
        contentValues.put("appy_id", appyId);
        // Booleans become 1 or 0 here, and getBoolean turns the stored integer back into a boolean
        // when the row is read.
        contentValues.put(COLUMN_ENABLE_QUERY_SEARCH, enableQuerySearch ? 1 : 0);
        contentValues.put(COLUMN_ENABLE_DIRECTORY, enableDirectory ? 1 : 0);
        contentValues.put(COLUMN_ENABLE_LOGO_BADGE, enableLogoBadge ? 1 : 0);
        contentValues.put(COLUMN_ENABLE_ROOM_CONTROL, enableRoomControl ? 1 : 0);
        contentValues.put(COLUMN_ENABLE_ROYALTY_PROGRAM, enableRoyaltyProgram ? 1 : 0);
        return contentValues;
    }

    // Read from database
    @Override
    public void setAttributes(final Cursor c) {
        super.setAttributes(c);
        // appy_id is read with getInt and widened into the long field.
        appyId = getInt(c, "appy_id");
        enableQuerySearch = getBoolean(c, COLUMN_ENABLE_QUERY_SEARCH);
        enableDirectory = getBoolean(c, COLUMN_ENABLE_DIRECTORY);
        enableLogoBadge = getBoolean(c, COLUMN_ENABLE_LOGO_BADGE);
        enableRoomControl = getBoolean(c, COLUMN_ENABLE_ROOM_CONTROL);
        enableRoyaltyProgram = getBoolean(c, COLUMN_ENABLE_ROYALTY_PROGRAM);
    }

    // Updates this class based on the given JSON
    @Override
    public void setAttributes(JSONObject json) {
        // With no "allow_search_by_name" key, query search is on unless the app setting says it is
        // a single app; for a single app it defaults to false.
        enableQuerySearch = json.optBoolean("allow_search_by_name", !AppManager.getAppSetting().isSingleApp());
        enableDirectory = json.optBoolean("allow_directory", true);
        enableLogoBadge = json.optBoolean("allow_logo_badge", true);
        // Room control and the loyalty flag (kept in enableRoyaltyProgram) default to off, while
        // directory and logo badge default to on.
        enableRoomControl = json.optBoolean("allow_room_control", false);
        enableRoyaltyProgram = json.optBoolean("allow_loyalty_program", false);
        // Saves at once, so the stored appy_id is whatever setAppy put there earlier.
        save();
    }

    /**
     * Sets appy
     *
     * @param appy appy
     */
    public void setAppy(Appy appy) {
        // Stores the appy's row id, not its server appy id.
        appyId = appy.getId();
    }

    /**
     * Gets enableQuerySearch
     *
     * @return enableQuerySearch
     */
    public boolean isEnableQuerySearch() {
        return enableQuerySearch;
    }

    /**
     * Gets enableDirectory
     *
     * @return enableDirectory
     */
    public boolean isEnableDirectory() {
        return  enableDirectory;
    }

    /**
     * Gets enableLogoBadge
     *
     * @return enableLogoBadge
     */
    public boolean isEnableLogoBadge() {
        return enableLogoBadge;
    }

    /**
     * Gets enableRoomControl
     *
     * @return enableRoomControl
     */
    public boolean isEnableRoomControl() {
        return enableRoomControl;
    }

    /**
     * Gets enableRoyaltyProgram
     *
     * @return enableRoyaltyProgram
     */
    public boolean isEnableRoyaltyProgram() {
        return enableRoyaltyProgram;
    }

}
