/*
 * Keeps a user's activity records in the local ap_activity table and turns them into display text.
 * A server JSON object goes through create, which loads any stored row with the same uid, sets the
 * owning user, then lets setAttributes(JSONObject) fill the fields, derive the numeric type from
 * the activity name and save. findWithUser reads a user's rows back through setAttributes(Cursor),
 * and getDescription and getActivityDate format them for the screen. tableColumns, contentValues
 * and setAttributes(Cursor) use the same column list, so a new stored field has to be added to all
 * three.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cybevia.appycore.R;
import com.cybevia.core.object.User;
import com.dravotra.helper.DatabaseHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.helper.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each column-related override starts from the base class result, so the base columns and values
 * come before the ones added here.
 */
public class Activity extends AbstractModel implements AbstractModel.JSONModel {

    /** Sign up */
    public static final int SIGN_UP = 1001;

    /** Check in */
    public static final int CHECK_IN = 1002;

    /** Log in */
    public static final int LOG_IN = 1003;

    /** Log out */
    public static final int LOG_OUT = 1004;

    /** Points receipt */
    public static final int RECEIVED_POINTS = 1005;

    /** Removed points */
    public static final int REMOVED_POINTS = 1006;

    /** Redeem */
    public static final int REDEEM = 1007;
    /**
     * ORDER and BOOKING continue the numbering after SURVEY. Each code is stored in activity_type
     * and picked in setAttributes(JSONObject) by matching the activity name.
     */
    public static final int ORDER = 1013;
    public static final int BOOKING = 1014;

    /** Share on Facebook */
    public static final int SHARE_FACEBOOK = 1008;

    /** Share on Twitter */
    public static final int SHARE_TWITTER = 1009;

    /** Share on Weibo */
    public static final int SHARE_WEIBO = 1010;

    /** Feedback */
    public static final int FEEDBACK = 1011;

    /** Survey */
    public static final int SURVEY = 1012;

    /** Unknown */
    public static final int UNKNOWN = 1000;

    // Table name
    public static final String TABLE_NAME = "ap_activity";

    // Database fields
    public static final String COLUMN_UID 				= "uid";
    /**
     * These names are shared by tableColumns, contentValues and setAttributes(Cursor). The title
     * and description columns use literal names instead.
     */
    public static final String COLUMN_TARGET_DETAILS 	= "target_details";
    public static final String COLUMN_ACTIVITY_TYPE 	= "activity_type";
    public static final String COLUMN_USER_ID 			= "user_id";
    public static final String COLUMN_APPY_ID 			= "appy_id";
    public static final String COLUMN_APPY_NAME 		= "appy_name";
    public static final String COLUMN_OBJECT_ID		= "object_id";
    public static final String COLUMN_OBJECT_NAME 		= "object_name";
    public static final String COLUMN_OBJECT_TYPE 		= "object_type";
    public static final String COLUMN_DEVICE_ID 		= "device_id";
    public static final String COLUMN_POINTS_EARNED 	= "points_earned";
    public static final String COLUMN_POINTS_SPENT		= "points_spent";
    public static final String COLUMN_QUANTITY			= "quantity";
    public static final String COLUMN_DATE 			= "date";
    public static final String COLUMN_ENDED_AT 		= "ended_at";
    public static final String COLUMN_ACTIVE 			= "active";

    /**
     * Holds the server "id". create looks up the stored row by it, and findWithUser sorts on it.
     */
    private String uid;
    private String title;
    private String description;
    private String targetDetails;
    /**
     * One of the codes above, derived from title. Names that match no code give UNKNOWN.
     */
    private int activityType;
    private String userId;
    private String appyId;
    private String appyName;
    //Related Object
    private String objectId;
    private String objectType;
    private String objectName;

    private String deviceId;
    private int pointsEarned;
    private int pointsSpent;
    private int quantity;
    /**
     * Both dates are written as text through stringFromDate and read back through getDate.
     */
    private Date date;
    private Date endedAt;
    private boolean active;

    /**
     * Shared by all instances and built on the first call to getActivityDate.
     */
    private static SimpleDateFormat formatter = null;

    //- Instance methods

    public String getTableName(){
        return TABLE_NAME;
    }

    /**
     * Every date is kept as TEXT, and the boolean active flag is kept as an INTEGER.
     */
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_UID + " TEXT");
        columns.add("title TEXT");
        columns.add("description TEXT");
        columns.add(COLUMN_TARGET_DETAILS + " TEXT");
        columns.add(COLUMN_ACTIVITY_TYPE + " INTEGER");
        columns.add(COLUMN_USER_ID + " TEXT");
        columns.add(COLUMN_APPY_ID + " TEXT");
        columns.add(COLUMN_APPY_NAME + " TEXT");
        columns.add(COLUMN_OBJECT_ID + " TEXT");
        columns.add(COLUMN_OBJECT_NAME + " TEXT");
        columns.add(COLUMN_OBJECT_TYPE + " TEXT");
        columns.add(COLUMN_DEVICE_ID + " TEXT");
        columns.add(COLUMN_POINTS_EARNED + " INTEGER");
        columns.add(COLUMN_POINTS_SPENT + " INTEGER");
        columns.add(COLUMN_QUANTITY + " INTEGER");
        columns.add(COLUMN_DATE + " TEXT");
        columns.add(COLUMN_ENDED_AT + " TEXT");
        columns.add(COLUMN_ACTIVE + " INTEGER");
        return columns;
    }

    /**
     * Dates pass through stringFromDate, and active is written as 1 or 0 to match its INTEGER
     * column.
     */
    public ContentValues contentValues() {
        ContentValues values = super.contentValues();
        values.put(COLUMN_UID, uid);
        values.put("title", title);
        values.put("description", description);
        values.put(COLUMN_TARGET_DETAILS, targetDetails);
        values.put(COLUMN_ACTIVITY_TYPE, activityType);
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_APPY_ID, appyId);
        values.put(COLUMN_APPY_NAME, appyName);
        values.put(COLUMN_OBJECT_ID, objectId);
        values.put(COLUMN_OBJECT_NAME, objectName);
        values.put(COLUMN_OBJECT_TYPE, objectType);
        values.put(COLUMN_DEVICE_ID, deviceId);
        values.put(COLUMN_POINTS_EARNED, pointsEarned);
        values.put(COLUMN_POINTS_SPENT, pointsSpent);
        values.put(COLUMN_QUANTITY, quantity);
        values.put(COLUMN_DATE, stringFromDate(date));
        values.put(COLUMN_ENDED_AT, stringFromDate(endedAt));
        values.put(COLUMN_ACTIVE, (active ? 1 : 0));
        return values;
    }

    /**
     * Reverses contentValues column by column. getBoolean restores active from its stored integer.
     */
    public void setAttributes(Cursor c) {
        super.setAttributes(c);
        uid = getString(c, COLUMN_UID);
        title = getString(c, "title");
        description = getString(c, "description");
        targetDetails = getString(c, COLUMN_TARGET_DETAILS);
        activityType = getInt(c, COLUMN_ACTIVITY_TYPE);
        userId = getString(c, COLUMN_USER_ID);
        appyId = getString(c, COLUMN_APPY_ID);
        appyName = getString(c, COLUMN_APPY_NAME);
        objectId = getString(c, COLUMN_OBJECT_ID);
        objectName = getString(c, COLUMN_OBJECT_NAME);
        objectType = getString(c, COLUMN_OBJECT_TYPE);
        deviceId = getString(c, COLUMN_DEVICE_ID);
        pointsEarned = getInt(c, COLUMN_POINTS_EARNED);
        pointsSpent = getInt(c, COLUMN_POINTS_SPENT);
        quantity = getInt(c, COLUMN_QUANTITY);
        date = getDate(c, COLUMN_DATE);
        endedAt = getDate(c, COLUMN_ENDED_AT);
        active = getBoolean(c, COLUMN_ACTIVE);
    }

    @Override
    public void setAttributes(JSONObject json) {
        // optString from org.json gives an empty string when "id" is absent.
        uid = json.optString("id");
        title = getString(json, "activity_name", "");
        description = getString(json, "description", "");
        targetDetails = getString(json, "target_details", "");
        appyId = getString(json, "appy_id", "");
        // The app name comes from the JSON key "hotel_name".
        appyName = getString(json, "hotel_name", "");
        deviceId = getString(json, "device_id", "");
        objectId = getString(json, "activity_id", "");
        // objectType keeps the server's "activity_type" string as it is. The numeric activityType
        // is derived from the name further down.
        objectType = getString(json, "activity_type", "");
        pointsEarned = json.optInt("points_earned", 0);
        pointsSpent = json.optInt("points_spent", 0);
        date = parseDate(json.optString("created_at"));
        active = json.optBoolean("active", false);


        // When additional_info is absent, quantity, endedAt and objectName are left untouched.
        // They keep any values loaded from a stored row, or the defaults otherwise.
        JSONObject infoJSON = json.optJSONObject("additional_info");
        if(infoJSON != null){
            quantity = infoJSON.optInt("quantity", 0);
            endedAt = parseDate(infoJSON.optString("end_date"));
            objectName = getString(infoJSON, "base_content_name", "");
        }

        // The name is compared without regard to case. For example, "Check_In" gives CHECK_IN
        // (1002), and any other name falls through to UNKNOWN (1000).
        if(title.equalsIgnoreCase("sign_up")){
            activityType = Activity.SIGN_UP;
        } else if(title.equalsIgnoreCase("check_in")){
            activityType = Activity.CHECK_IN;
        } else if(title.equalsIgnoreCase("log_in")) {
            activityType = Activity.LOG_IN;
        } else if(title.equalsIgnoreCase("log_out")) {
            activityType = Activity.LOG_OUT;
        } else if(title.equalsIgnoreCase("received_points")) {
            activityType = Activity.RECEIVED_POINTS;
        } else if(title.equalsIgnoreCase("removed_points")) {
            activityType = Activity.REMOVED_POINTS;
        } else if(title.equalsIgnoreCase("redeem")) {
            activityType = Activity.REDEEM;
        } else if(title.equalsIgnoreCase("share_facebook")) {
            activityType = Activity.SHARE_FACEBOOK;
        } else if(title.equalsIgnoreCase("share_twitter")) {
            activityType = Activity.SHARE_TWITTER;
        } else if(title.equalsIgnoreCase("share_weibo")) {
            activityType = Activity.SHARE_WEIBO;
        } else if(title.equalsIgnoreCase("feedback")) {
            activityType = Activity.FEEDBACK;
        } else if(title.equalsIgnoreCase("survey")) {
            activityType = Activity.SURVEY;
        }else if(title.equalsIgnoreCase("order")) {
            activityType = Activity.ORDER;
        }else if(title.equalsIgnoreCase("booking")) {
            activityType = Activity.BOOKING;
        }else {
            activityType = Activity.UNKNOWN;
        }
        // Each parse is persisted, so the objects returned by create are already stored.
        save();
    }

    //- Class methods

    public static Activity create(JSONObject json, String userId) {
        Activity activity = new Activity();
        // Loads the stored row with this uid, if one exists, so the save inside setAttributes
        // works on that row.
        activity.find(String.format("%s = ?", COLUMN_UID), json.optString("id"));
        // Set before setAttributes because the JSON carries no user id and setAttributes saves.
        // findWithUser later selects rows by this value.
        activity.userId = userId;
        activity.setAttributes(json);
        return activity;
    }

    public static ArrayList<Activity> create(JSONArray list, User user) {
        ArrayList<Activity> activities = new ArrayList<Activity>();
        // Read once for all elements, so user must not be null even when the list is empty.
        String uid = user.getUid();
        for (int i = 0; i < list.length(); i++) {
            // An element that fails is logged and skipped. The result can therefore be shorter
            // than the list.
            try {
                activities.add(create(list.getJSONObject(i), uid));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return activities;
    }

    public static ArrayList<Activity> findWithUser(User user) {
        ArrayList<Activity> activities = new ArrayList<Activity>();
        Activity activity;
        Cursor c;
        // A null user or an invalid uid returns an empty list without querying.
        if (user != null && Validator.isValid(user.getUid())) {
            // The uid is escaped with sqlEscapeString because it is placed directly into the where
            // clause.
            DatabaseHelper.DatabaseQuery query = new DatabaseHelper.DatabaseQuery(TABLE_NAME, COLUMN_USER_ID + " = " + DatabaseUtils.sqlEscapeString(user.getUid()));
            // Rows are ordered on uid, with false passed as setSort's second argument.
            query.setSort(COLUMN_UID, false);
            c = DatabaseHelper.get(query);
            if (c.moveToFirst()) {
                do {
                    activity = new Activity();
                    activity.setAttributes(c);
                    activities.add(activity);
                } while (c.moveToNext());
            }
            // Closed only after every row has been copied into its own Activity.
            c.close();
        }
        return activities;
    }

    //- Accessors

    public String getDescription() {
        // Starts empty, so UNKNOWN and any code without a case return "". For example,
        // RECEIVED_POINTS with pointsEarned 50 passes "50" and description to the localized
        // format.
        String str = "";
        switch (activityType) {
            case SIGN_UP:
                str = StringHelper.get(R.string.l_activity_description_sign_up);
                break;
            case CHECK_IN:
                str = StringHelper.get(R.string.l_activity_description_check_in);
                break;
            case LOG_IN:
                str = StringHelper.get(R.string.l_activity_description_log_in);
                break;
            case LOG_OUT:
                str = StringHelper.get(R.string.l_activity_description_log_out);
                break;
            case RECEIVED_POINTS:
                str = StringHelper.get(R.string.l_activity_description_received_points, String.valueOf(pointsEarned), description);
                break;
            case REMOVED_POINTS:
                str = StringHelper.get(R.string.l_activity_description_removed_points, String.valueOf(pointsSpent), description);
                break;
            case REDEEM:
                // The redeem format takes points spent, quantity and targetDetails, in that order.
                str = StringHelper.get(R.string.l_activity_description_redeem, String.valueOf(pointsSpent), String.valueOf(quantity), targetDetails);
                break;
            case SHARE_FACEBOOK:
                str = StringHelper.get(R.string.l_activity_description_share_facebook, targetDetails);
                break;
            case SHARE_TWITTER:
                str = StringHelper.get(R.string.l_activity_description_share_twitter, targetDetails);
                break;
            case SHARE_WEIBO:
                str = StringHelper.get(R.string.l_activity_description_share_weibo, targetDetails);
                break;
            case FEEDBACK:
                str = StringHelper.get(R.string.l_activity_description_feedback);
                break;
            case SURVEY:
                str = StringHelper.get(R.string.l_activity_description_survey);
                break;
            case ORDER:
                str = StringHelper.get(R.string.l_activity_description_order, targetDetails);
                break;
            case BOOKING:
                str = StringHelper.get(R.string.l_activity_description_booking, targetDetails);
                break;
        }
        return str;
    }

    public String getActivityDate() {
        // Two-digit day, English month abbreviation in the US locale, four-digit year and 24-hour
        // time.
        if (formatter == null) {
            formatter = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US);
        }
        return formatter.format(date);
    }

    public String getAppyName(){
        return appyName;
    }

}
