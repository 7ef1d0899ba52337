/*
 * Stores received push notifications in ap_push_notification, with dates written as text through
 * stringFromDate. create turns a broadcast Bundle into a row, reusing any row with the same
 * notification id, and resets it to unread with a new receivedAt. unreadNotifications lists rows
 * meant for one appy or for "all" that have no read time, newest first. markAsRead stamps readAt
 * and saves, which takes the row out of that list.
 */
package com.cybevia.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.dravotra.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;

public class PushNotification extends AbstractModel {

    public static final String TABLE_NAME = "ap_push_notification";

    // Columns
    public static final String COLUMN_NOTIFICATION_ID = "notification_id";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_VALID = "valid";
    public static final String COLUMN_RECEIVED_AT = "received_at";
    public static final String COLUMN_READ_AT = "read_at";

    // Attributes
    private String notificationId;
    private String title;
    private String message;
    /**
     * Audience text: either "all" or text that is matched by substring against appy ids, both in
     * the query and in isValidForAppyId.
     */
    private String valid;
    private Date receivedAt;
    /**
     * Null until markAsRead; create clears it again when the same notification arrives once more.
     */
    private Date readAt;

    // Pending NotificationId
    public static String pendingId = null;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<String> tableColumns() {
        ArrayList<String> columnNames = super.tableColumns();
        columnNames.add(COLUMN_NOTIFICATION_ID + " TEXT");
        columnNames.add("title TEXT");
        columnNames.add(COLUMN_MESSAGE + " TEXT");
        columnNames.add(COLUMN_VALID + " TEXT");
        columnNames.add(COLUMN_RECEIVED_AT + " TEXT");
        columnNames.add(COLUMN_READ_AT + " TEXT");
        return columnNames;
    }

    // Updates database
    @Override
    public ContentValues contentValues() {
        ContentValues contentValues = super.contentValues();
        contentValues.put(COLUMN_NOTIFICATION_ID, notificationId);
        contentValues.put("title", title);
        contentValues.put(COLUMN_MESSAGE, message);
        contentValues.put(COLUMN_VALID, valid);
        contentValues.put(COLUMN_RECEIVED_AT, stringFromDate(receivedAt));
        contentValues.put(COLUMN_READ_AT, stringFromDate(readAt));
        return contentValues;
    }

    // Read from database
    @Override
    public void setAttributes(final Cursor c) {
        super.setAttributes(c);
        notificationId = getString(c, COLUMN_NOTIFICATION_ID);
        title = getString(c, "title");
        message = getString(c, COLUMN_MESSAGE);
        valid = getString(c, COLUMN_VALID);
        receivedAt = getDate(c, COLUMN_RECEIVED_AT);
        readAt = getDate(c, COLUMN_READ_AT);
        save();
    }

    /**
     * Creates and saves notification from broadcasted intent
     *
     * @param bundle bundle from extra
     * @return PushNotification notification model
     */
    public static PushNotification create(Bundle bundle) {
        // Tries to find this push notification, otherwise a new object will be returned
        PushNotification pn = (PushNotification) new PushNotification().find(String.format("%s = ?", COLUMN_NOTIFICATION_ID), String.valueOf(bundle.getString("id")));

        pn.valid = bundle.getString("valid");
        pn.notificationId = bundle.getString("id");
        pn.title = bundle.getString("title");
        pn.message = bundle.getString("message");
        // The receive time is the moment create runs on the device, not any time carried in the
        // bundle.
        pn.receivedAt = new Date();
        pn.readAt = null;
        pn.save();
        return pn;
    }

    /**
     * Finds all unread notifications
     *
     * @param appy appy
     * @return notifications notifications
     */
    public static ArrayList<PushNotification> unreadNotifications(Appy appy) {
        ArrayList<PushNotification> pnList = new ArrayList<PushNotification>();

        DatabaseHelper.DatabaseQuery query = new DatabaseHelper.DatabaseQuery(TABLE_NAME);
        // Selects rows whose valid text contains the appy id or is exactly 'all', and whose
        // read_at column holds empty text.
        query.setSelection(String.format("((%s LIKE ?) OR (%s = 'all')) AND %s = ''", COLUMN_VALID, COLUMN_VALID, COLUMN_READ_AT));
        // The % wildcards on both sides make LIKE a substring test; for an appy id of 34, the
        // argument is "%34%".
        query.setArguments(new String[]{"%" + appy.getAppyId() + "%"});
        // false is passed as the sort direction for received_at, giving the newest notification
        // first in the list.
        query.setSort(COLUMN_RECEIVED_AT, false);

        Cursor c = DatabaseHelper.get(query);

        if (c.moveToFirst()) {
            do {
                PushNotification pn = new PushNotification();
                pn.setAttributes(c);
                pnList.add(pn);
            } while (c.moveToNext());
        }
        c.close();
        return pnList;
    }

    /**
     * Finds notification by notification id
     *
     * @param notificationId notification id
     * @return notification notification
     */
    public static PushNotification findByNotificationId(String notificationId) {
        PushNotification pn = new PushNotification();
        pn.find(String.format("%s = ?", COLUMN_NOTIFICATION_ID), String.valueOf(notificationId));
        // Turns "not stored" into null, unlike create, which always returns an object.
        if (pn.isNewObject()) {
            pn = null;
        }
        return pn;
    }

    /**
     * Gets title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets message
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets notificationId
     *
     * @return notificationId
     */
    public String getNotificationId() {
        return notificationId;
    }

    /**
     * Mark this notification as read
     */
    public void markAsRead() {
        readAt = new Date();
        save();
    }

    /**
     * Whether this notification is valid for this Appy Id
     *
     * @param appyId appyId
     * @return valid boolean
     */
    public boolean isValidForAppyId(String appyId) {
        // Same rule as the query: for a valid text of "12,34", the appy id "34" gives true because
        // it is a substring.
        return valid.equals("all") || valid.contains(appyId);
    }

}
