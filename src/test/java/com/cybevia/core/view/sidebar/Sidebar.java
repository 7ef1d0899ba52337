package com.cybevia.core.view.sidebar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.object.User;
import com.cybevia.core.view.AppFlow;
import com.cybevia.core.view.LaunchActivity;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.user.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Opens an app the way a later launch does, and taps what a user taps on its screens. */
public final class Sidebar {
    private static ActivityController<T1MainActivity> controller;

    public static T1MainActivity open() throws Exception {
        return open("1111111");
    }

    /** Opens this app in English, as an earlier run left it stored. */
    public static T1MainActivity open(String appy) throws Exception {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.user_data_file_name), Context.MODE_PRIVATE)
                .edit().putString("viewingAppId", appy).putString("CurrentLanguage", "English").commit();
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent main = next();
        // The main screen clears the task, which ends the launch screen.
        launch.pause().stop().destroy();
        controller = Robolectric.buildActivity(T1MainActivity.class, main).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return controller.get();
    }

    /** Ends the test: its main screen ends (its receivers leave the shared broadcast manager). */
    public static void end() {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException alreadyEnded) {
        }
    }

    /** The user leaves the app (its screen saves its state) and comes back to it. */
    public static void leaveAndReturn() {
        controller.pause().stop().saveInstanceState(new Bundle());
        controller.restart().start().resume();
    }

    /** The app relaunches its main screen (clearing the task): the old screen ends. */
    public static T1MainActivity relaunch(Intent intent) {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(T1MainActivity.class, intent).setup();
        return controller.get();
    }

    public static ActivityController<T1MainActivity> controller() {
        return controller;
    }

    /** Whether the server stored a record in this collection whose text holds this. */
    public static boolean stored(String collection, String text) {
        try {
            return Backend.records(collection).toString().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /** The next screen the app starts, waiting for it. */
    public static Intent next() throws Exception {
        return AppFlow.next();
    }

    /** Registers a new guest on the register screen. */
    public static void register() throws Exception {
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        Activity a = register.get();
        type(a, R.id.ar_first_name, "Ann");
        type(a, R.id.ar_last_name, "Lee");
        type(a, R.id.ar_email, "ann" + System.nanoTime() + "@example.com");
        type(a, R.id.ar_password, "secret1");
        click(a.getWindow().getDecorView(), a.getString(R.string.form_register));
        Wait.until("registered", () -> User.current() != null);
        register.pause().stop().destroy();
    }

    /** Opens the sidebar, and taps the row with this title in the list of the current tab. */
    public static void tap(T1MainActivity main, int list, String row) {
        if (!main.getSlidingMenu().isMenuShowing()) {
            main.findViewById(R.id.lt_sidebar_button).performClick();
        }
        shadowOf((ListView) main.findViewById(list)).clickFirstItemContainingText(row);
        Wait.idleFor(1000);
    }

    /** Taps a row of the concierge tab. */
    public static void tap(T1MainActivity main, String row) {
        tap(main, R.id.fsc_menu_list, row);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses the button with this text in the latest dialog. */
    public static void press(String text) {
        Wait.idleFor(100);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the first view that shows this text, or the clickable view that holds it. */
    public static void click(View root, String text) {
        clickable(root, text, null).performClick();
        Wait.idleFor(1000);
    }

    /** A finger taps the middle of this word where it is laid out on the activity's screen. */
    public static void touch(Activity a, String word) {
        View shown = shown(a.getWindow().getDecorView(), word);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        float x = at[0] + shown.getWidth() / 2f;
        float y = at[1] + shown.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Wait.idleFor(1000);
    }

    /** The texts shown under root, in order. */
    public static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    private static View shown(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View clickable(View v, String text, View holder) {
        holder = v.hasOnClickListeners() ? v : holder;
        if (holder != null && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return holder;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i), text, holder);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
