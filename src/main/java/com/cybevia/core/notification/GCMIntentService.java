/*
 * Handles each incoming push message on the IntentService worker thread. Only messages of type
 * "gcm" that are addressed to everyone or to the signed-in user are kept. The extras are turned
 * into a PushNotification, and if it belongs to the current app id, a running app is told through
 * a local broadcast; otherwise a system notification is posted. That notification carries three
 * broadcast PendingIntents to NotificationReceiver, each holding an action code and the
 * notification id.
 */
package com.cybevia.core.notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.model.PushNotification;
import com.cybevia.core.object.User;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dravotra.helper.DeviceHelper;

import java.util.Arrays;
import java.util.List;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        // The project id is used here only as the name of the worker thread.
        super(AppManager.getAppSetting().getProjectId());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Empty extras and other message types skip straight to the completion call at the end.
        if (!extras.isEmpty() && messageType.equals("gcm")) {
            try {
                String recipientIds = extras.getString("recipient_ids");

                // Recipients arrive as a comma-separated list that is compared exactly against the
                // user's uid, with no trimming, so "a, b" would not match uid "b". Without a
                // signed-in user, only messages sent to all get through.
                if (!recipientIds.equalsIgnoreCase("all")) {
                    List<String> ids = Arrays.asList(recipientIds.split(","));
                    User user = User.current();
                    if (user == null || !ids.contains(user.getUid())) {
                        // Every exit from this method must go through completeWakefulIntent, so
                        // this early return makes its own call.
                        GCMBoardcastReceiver.completeWakefulIntent(intent);
                        return;
                    }
                }

                PushNotification pn = PushNotification.create(extras);
                if (pn.isValidForAppyId(AppManager.getUserData().getAppId())) {
                    if (AppManager.isActive()) {
                        NotificationReceiver.notifyActivity(this, pn.getNotificationId());
                    }
                    else {
                        showNotification(pn);
                    }
                }
            }  catch (Exception e) {
                // Any failure, including a non-numeric notification id in showNotification, is
                // logged and swallowed so the completion call below still runs.
                e.printStackTrace();
            }
        }

        GCMBoardcastReceiver.completeWakefulIntent(intent);
    }

    @SuppressLint("NewApi")
    private void showNotification(PushNotification pn) {

        // The string id must be numeric. NotificationReceiver later cancels the notification with
        // this same integer.
        int notificationId = Integer.valueOf(pn.getNotificationId());

        Notification.Builder builder = new Notification.Builder(this);

        builder.setContentTitle(pn.getTitle());
        builder.setSmallIcon(R.drawable.app_icon);
        // The big text style and action buttons came with Jelly Bean; older devices go without.
        if (DeviceHelper.getAndroidSDK() >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigTextStyle().bigText(pn.getMessage()));
        }
        builder.setAutoCancel(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        builder.setLargeIcon(bm);

        Integer[] actions = {
                NotificationReceiver.ACTION_LAUNCH,
                NotificationReceiver.ACTION_MARK_AS_READ,
                NotificationReceiver.ACTION_DISMISS};

        Integer[] icons = {
                R.drawable.notification_launch_icon,
                R.drawable.notification_mark_as_read_icon,
                R.drawable.notification_close_icon};

        String[] titles = {"Launch", "Mark as read", "Dismiss"};

        // Read once, so that the clock moving on during the loop cannot give two actions one code.
        int now = (int) System.currentTimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Adding the distinct action codes to one timestamp gives three different request
            // codes; a timestamp of 5000 gives 6001, 6003 and 6002. PendingIntent matching ignores
            // extras, so equal codes would collapse the three intents into one.
            int uniqueInt = now + actions[i];

            Intent intent = new Intent(this, NotificationReceiver.class);
            intent.putExtra(NotificationReceiver.NOTIFICAION_ACTION, actions[i]);
            intent.putExtra(NotificationReceiver.RECEIVED_NOTIFICAION_ID, pn.getNotificationId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, uniqueInt, intent, 0);

            // Launch becomes the tap action on the notification body rather than a button. The
            // other two become buttons only where addAction is available.
            if (actions[i] == NotificationReceiver.ACTION_LAUNCH) {
                builder.setContentIntent(pendingIntent);
            }
            else if (DeviceHelper.getAndroidSDK() >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.addAction(icons[i], titles[i], pendingIntent);
            }
        }

        Notification notification;
        // Before Jelly Bean the builder is finished with getNotification instead of build.
        if (DeviceHelper.getAndroidSDK() < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        }
        else {
            notification = builder.build();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

}
