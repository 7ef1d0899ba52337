package com.cybevia.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.view.main.T1MainActivity;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the replacement server, and walks the app's screens as a user does. */
public final class AppFlow extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        Backend.start();
    }

    public static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Stores the viewed app id as an earlier run of the app leaves it. */
    public static void storeViewedApp(String appyId) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.user_data_file_name), Context.MODE_PRIVATE)
                .edit().putString("viewingAppId", appyId).commit();
    }

    /** The next activity the app starts, waiting for its background requests. */
    public static Intent next() throws Exception {
        Intent[] next = new Intent[1];
        Wait.until("a started activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the next started activity as the user reaches it. */
    public static <T extends Activity> T open(Class<T> expected) throws Exception {
        Intent intent = next();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Launches the app as a user who opened this app before, up to its main screen (the register
     * screen it opens once over it is left aside): the launch and main screens' controllers.
     */
    public static ActivityController<?>[] launch(String appyId) throws Exception {
        storeViewedApp(appyId);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        ActivityController<T1MainActivity> main = Robolectric.buildActivity(T1MainActivity.class, next()).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return new ActivityController<?>[] {launch, main};
    }

    public static T1MainActivity main(String appyId) throws Exception {
        return (T1MainActivity) launch(appyId)[1].get();
    }

    /** The TextView with this text under root, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the card (the nearest tappable view) that shows this text under root. */
    public static void tapOn(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** Waits for a shown dialog with buttons, other than the one given. */
    public static Dialog dialog(Dialog previous) throws Exception {
        Wait.until("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != previous && d.isShowing() && buttons(d) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    public static ViewGroup buttons(Dialog d) {
        return (ViewGroup) d.findViewById(com.tp.library.android.R.id.dialogButtonContainer);
    }

    public static void press(Dialog d, int index) {
        tap(buttons(d).getChildAt(index));
    }

    /** Taps a view and lets the broadcasts and transactions it posts run. */
    public static void tap(View v) {
        v.performClick();
        Wait.idleFor(10);
    }
}
