/*
 * Keeps one user's loyalty rewards in ap_reward, keyed by the server id in uid. Rewards are built
 * from server JSON, one object or a whole array; each is matched to its stored row by uid, given
 * the owning user id, filled and saved. findActiveReward reads back at most one reward for a page,
 * appy and user whose end date is still to come. getDescription formats the redeem and end dates
 * for display.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.Validation;
import com.cybevia.core.object.User;
import com.dravotra.helper.DatabaseHelper;
import com.dravotra.helper.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reward extends AbstractModel implements AbstractModel.JSONModel {

    public static final String TABLE_NAME = "ap_reward";

    /**
     * Server id of the reward, used by create to find an existing row, so the same reward is
     * updated and not inserted twice.
     */
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_APPY_ID = "appy_id";
    public static final String COLUMN_PAGE_ID = "page_id";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_POINTS_SPENT = "points_spent";
    public static final String COLUMN_POINTS_PER_UNIT = "points_per_unit";
    public static final String COLUMN_MINIMUM_AMOUNT = "minimum_amount";
    public static final String COLUMN_REDEEMED_AT = "redeemed_at";
    public static final String COLUMN_ENDED_AT = "ended_at";

    // Attributes
    private String uid;
    private String userId;
    private String appyId;
    /**
     * Filled from the JSON key "base_content_id", the same id a Page holds in pageId.
     */
    private String pageId;
    private String deviceId;
    private int quantity;
    private int pointsSpent;
    private int pointsPerUnit;
    private int minimumAmount;
    private Date redeemedAt;
    /**
     * Stored as text in ended_at; findActiveReward compares it with the current time as text.
     */
    private Date endedAt;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columns = super.tableColumns();
        columns.add(COLUMN_UID + " TEXT");
        columns.add(COLUMN_USER_ID + " TEXT");
        columns.add(COLUMN_APPY_ID + " TEXT");
        columns.add(COLUMN_PAGE_ID + " TEXT");
        columns.add(COLUMN_DEVICE_ID + " TEXT");
        columns.add(COLUMN_QUANTITY + " INTEGER");
        columns.add(COLUMN_POINTS_SPENT + " INTEGER");
        columns.add(COLUMN_POINTS_PER_UNIT + " INTEGER");
        columns.add(COLUMN_MINIMUM_AMOUNT + " INTEGER");
        columns.add(COLUMN_REDEEMED_AT + " TEXT");
        columns.add(COLUMN_ENDED_AT + " TEXT");
        return columns;
    }

    // Updates database
    @Override
    public ContentValues contentValues() {
        ContentValues contentValues = super.contentValues();
        contentValues.put(COLUMN_UID, uid);
        contentValues.put(COLUMN_USER_ID, userId);
        contentValues.put(COLUMN_APPY_ID, appyId);
        contentValues.put(COLUMN_PAGE_ID, pageId);
        contentValues.put(COLUMN_DEVICE_ID, deviceId);
        contentValues.put(COLUMN_QUANTITY, quantity);
        contentValues.put(COLUMN_POINTS_SPENT, pointsSpent);
        contentValues.put(COLUMN_POINTS_PER_UNIT, pointsPerUnit);
        contentValues.put(COLUMN_MINIMUM_AMOUNT, minimumAmount);
        // Both dates go through stringFromDate, so the stored text has the form that
        // findActiveReward compares against.
        contentValues.put(COLUMN_REDEEMED_AT, stringFromDate(redeemedAt));
        contentValues.put(COLUMN_ENDED_AT, stringFromDate(endedAt));
        return contentValues;
    }

    // Read from database
    @Override
    public void setAttributes(final Cursor c) {
        super.setAttributes(c);
        uid = getString(c, COLUMN_UID);
        userId = getString(c, COLUMN_USER_ID);
        appyId = getString(c, COLUMN_APPY_ID);
        pageId = getString(c, COLUMN_PAGE_ID);
        deviceId = getString(c, COLUMN_DEVICE_ID);
        quantity = getInt(c, COLUMN_QUANTITY);
        pointsSpent = getInt(c, COLUMN_POINTS_SPENT);
        pointsPerUnit = getInt(c, COLUMN_POINTS_PER_UNIT);
        minimumAmount = getInt(c, COLUMN_MINIMUM_AMOUNT);
        redeemedAt = getDate(c, COLUMN_REDEEMED_AT);
        endedAt = getDate(c, COLUMN_ENDED_AT);
    }

    // Updates this class based on the given JSON
    @Override
    public void setAttributes(JSONObject json) {
        uid = json.optString("id");
        // getString with a default of "" leaves these ids as empty strings when the keys are
        // absent, and Validation.isValid is then used on them in findActiveReward.
        appyId = getString(json, "appy_id", "");
        deviceId = getString(json, "device_id", "");
        pageId = getString(json, "base_content_id", "");
        // The JSON key "end_date" feeds endedAt, which decides whether the reward still counts as
        // active.
        redeemedAt = parseDate(json.optString("redeemed_at"));
        endedAt = parseDate(json.optString("end_date"));

        // Missing numeric keys become 0; "redeemable_min" goes to minimumAmount and
        // "redeemable_points" to pointsPerUnit.
        quantity = json.optInt("quantity", 0);
        minimumAmount = json.optInt("redeemable_min", 0);
        pointsSpent = json.optInt("points_spent", 0);
        pointsPerUnit = json.optInt("redeemable_points", 0);
        // Saves at once, so every field, including userId, must already be set when this runs.
        save();
    }

    /**
     * Creates reward from JSON
     *
     * @param data data
     * @param userId user id
     * @return reward
     */
    public static Reward create(JSONObject data, String userId) {
        Reward reward = new Reward();
        // Loads the existing row for this server id if there is one; otherwise the reward stays
        // new and setAttributes inserts it.
        reward.find(String.format("%s = ?", COLUMN_UID), data.optString("id"));
        // userId is not in the JSON, so it is set here before setAttributes, whose save() then
        // writes it with the rest.
        reward.userId = userId;
        reward.setAttributes(data);
        return reward;
    }

    /**
     * Creates rewards list from JSON
     *
     * @param data data
     * @param user user
     * @return reward list
     */
    public static ArrayList<Reward> create(JSONArray data, User user) {
        final ArrayList<Reward> rewards = new ArrayList<Reward>();
        // The user's uid is read once and given to every reward in the array.
        String userId = user.getUid();

        for (int i = 0; i < data.length(); i++) {
            // An entry that fails, for example one that getJSONObject cannot read as an object, is
            // printed and skipped, so the list can be shorter than the array.
            try {
                rewards.add(Reward.create(data.getJSONObject(i), userId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rewards;
    }

    /**
     * Finds an active reward by page id
     *
     * @param pageId page id
     * @param appyId appy id
     * @param userId user id
     * @return reward
     */
    public static Reward findActiveReward(String pageId, String appyId, String userId) {
        Reward reward = null;

        // If any of the three ids fails Validation.isValid, no query runs and null is returned.
        if (Validation.isValid(pageId) && Validation.isValid(appyId) && Validation.isValid(userId)){
            // Only a reward whose end date is still to come is active. Dates are stored as UTC
            // text that sorts as the dates do.
            String selection = String.format("(%s = ?) AND (%s = ?) AND (%s = ?) AND (%s > ?)", COLUMN_PAGE_ID, COLUMN_APPY_ID, COLUMN_USER_ID, COLUMN_ENDED_AT);
            // The arguments follow the order of the four placeholders; the last is the current
            // time formatted the same way as the stored dates.
            String[] arguments = {pageId, appyId, userId, getDateFormatter().format(new Date())};

            DatabaseHelper.DatabaseQuery query = new DatabaseHelper.DatabaseQuery(TABLE_NAME, selection, arguments);
            // Only the first matching row is read, so one reward at most comes back even if
            // several match.
            query.setLimit(1);

            // Finds the reward for this page, appy and user
            Cursor c = DatabaseHelper.get(query);
            if (c.moveToFirst()) {
                reward = new Reward();
                reward.setAttributes(c);
            }
            c.close();

        }

        // Null means no valid arguments or no reward with a future end date.
        return reward;
    }

    /**
     * Returns description
     *
     * @return description
     */
    public String getDescription() {
        // Day, short month name, four-digit year and 24-hour time, built with the device's default
        // locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy, HH:mm");
        return StringHelper.get(R.string.l_reward_description, formatter.format(redeemedAt), formatter.format(endedAt));
    }

}
