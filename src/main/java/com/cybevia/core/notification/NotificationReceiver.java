/*
 * Receives the broadcasts behind the three notification actions. It also offers notifyActivity,
 * which sends a running app an in-process local broadcast carrying a notification id. onReceive
 * first removes the posted notification and then acts on the action code.
 */
package com.cybevia.core.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cybevia.core.AppManager;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.PushNotification;
import com.cybevia.core.view.LaunchActivity;
import com.cybevia.core.view.main.MainActivity;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICAION_ACTION = "NotificationAction";
    public static final String RECEIVED_NOTIFICAION_ID = "ReceivedNotificationId";

    /**
     * These codes are added to a timestamp to form PendingIntent request codes, so they must stay
     * distinct from each other.
     */
    public static final int ACTION_LAUNCH = 1001;
    public static final int ACTION_DISMISS = 1002;
    public static final int ACTION_MARK_AS_READ = 1003;

    public static final String DID_RECEIVE_PUSH_NOTIFICATION = "DidReceivePushNotification";

    public static void notifyActivity(Context context, String notificationId) {

        Intent intent = new Intent(DID_RECEIVE_PUSH_NOTIFICATION);
        intent.putExtra(RECEIVED_NOTIFICAION_ID, notificationId);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing action defaults to 2, which matches no case, so only the cancel below takes
        // effect.
        int action = intent.getIntExtra(NOTIFICAION_ACTION, 2);
        String notificationId = intent.getStringExtra(RECEIVED_NOTIFICAION_ID);

        // To cancel the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must parse as an integer and match the id used when the notification was posted.
        notificationManager.cancel(Integer.valueOf(notificationId));

        switch (action) {
            case ACTION_LAUNCH:
                if (AppManager.isActive()) {
                    notifyActivity(context, notificationId);
                }
                else {
                    Class c;
                    // The id is left in a static field rather than passed through the launch,
                    // whose extras argument is null here.
                    PushNotification.pendingId = notificationId;

                    // An Appy that is not new opens the template's main activity; a new one goes
                    // through LaunchActivity.
                    if (!Appy.current().isNewObject()) {
                        c = MainActivity.getClassByTemplate();
                    }
                    else {
                        c = LaunchActivity.class;
                    }

                    AppManager.launchActivity(context, c, null, true);
                }

                // Closes the notification bar
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;

            case ACTION_MARK_AS_READ:
                // Looks the notification up by its string id and marks it read; the launch path
                // does not mark it.
                PushNotification pn = PushNotification.findByNotificationId(notificationId);
                pn.markAsRead();
                break;

            case ACTION_DISMISS:
                break;
        }
    }

}
