/*
 * Test helpers for the push tests, which share the application context and its notification
 * manager. openMain() launches app 1111111 up to its main screen. deliver() sends a message
 * broadcast the way the push service would and runs the resulting service synchronously. dialog()
 * turns the latest dialog into a string such as "Gym: New classes [Next,Close]" for assertions.
 */
package com.cybevia.core.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.core.Wait;
import com.cybevia.core.view.AppFlow;
import com.cybevia.core.view.LaunchActivity;
import com.cybevia.core.view.main.T1MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Plays the push service's part, and opens app 1111111 as a user who opened it before. */
final class Push {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Starts at the launcher with 1111111 as the viewed app; returns its main screen, resumed. */
    static ActivityController<T1MainActivity> openMain() throws Exception {
        // With an app id already stored, the launcher goes straight on to the main screen.
        AppFlow.storeViewedApp("1111111");
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        // AppFlow.next() waits for the main screen's intent while the launcher's requests finish.
        ActivityController<T1MainActivity> c = Robolectric.buildActivity(T1MainActivity.class, AppFlow.next()).setup();
        // The launcher is finished, so only the main screen stays alive.
        launch.pause().stop().destroy();
        return c;
    }

    /** A second later, the system delivers a message to the app's receiver; the service it starts handles it. */
    static void deliver(String recipients, String id, String valid, String title, String message) {
        Wait.idleFor(1000);
        // The broadcast carries the push receive action and the app's package as its category, so
        // it reaches the app's receiver.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("recipient_ids", recipients).putExtra("id", id).putExtra("valid", valid)
                .putExtra("title", title).putExtra("message", message);
        app().sendBroadcast(i);
        // Idling lets the receiver run. The service intent it starts is then taken from the shadow
        // application.
        Wait.idleFor(0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The captured intent is run through the service directly: create it, handle the intent on
        // this thread, then destroy it.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent().destroy();
        // Runs the main-thread work the service posted, such as showing a dialog, before the
        // caller checks the result.
        Wait.idleFor(0);
    }

    /** The latest dialog as "title: message [buttons]". */
    static String dialog() throws Exception {
        Wait.until("a dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup buttons = d.findViewById(com.tp.library.android.R.id.dialogButtonContainer);
        // The title comes from the shadow dialog. The message comes from the library's
        // dialogMessage view.
        StringBuilder s = new StringBuilder(shadowOf(d).getTitle() + ": "
                + ((TextView) d.findViewById(com.tp.library.android.R.id.dialogMessage)).getText() + " [");
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Button labels are joined with commas in their on-screen order, so "[Next,Close]"
            // means Next is button 0.
            s.append(i > 0 ? "," : "").append(((TextView) buttons.getChildAt(i)).getText());
        }
        return s.append("]").toString();
    }
}
