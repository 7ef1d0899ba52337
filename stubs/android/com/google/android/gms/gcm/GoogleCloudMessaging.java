/*
 * Stand-in for Google Play services' GoogleCloudMessaging (not served; the push service can't be
 * had): register hands out a registration id made once for this install and these sender ids and
 * kept in SharedPreferences; getMessageType reads the type of a delivered message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        SharedPreferences preferences = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String key = "registration_id:" + TextUtils.join(",", senderIds);
        String registrationId = preferences.getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, registrationId).commit();
        }
        return registrationId;
    }

    /** "gcm" for a plain delivered message, its message_type otherwise; null if not delivered. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : "gcm";
    }
}
