package com.cybevia.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.helper.API;
import com.cybevia.core.helper.StatisticManager;
import com.cybevia.core.model.AbstractModel;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Theme;
import com.cybevia.core.object.User;
import com.cybevia.core.view.group.GroupSearchActivity;
import com.cybevia.core.view.main.MainActivity;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.search.SearchActivity;
import com.dravotra.helper.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the replacement server and runs each test as a fresh process would: the app's static
 * fields, timers and database helper outlive a test's app in this JVM, so they are ended before
 * and after it.
 */
public final class AppFlow extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        Backend.start();
        reset();
        // A new database helper for this test's app, set up as AppManager.onCreate sets it up.
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = DatabaseHelper.init(app, app.getString(R.string.database_name),
                Integer.parseInt(app.getString(R.string.database_version)));
        for (AbstractModel model : AbstractModel.allModels()) {
            db.addCreateTableSQL(model.createTableSQL());
            db.addDropTableSQL(model.dropTableSQL());
        }
    }

    @Override
    protected void after() {
        try {
            reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset() throws Exception {
        API.cancelAllOperations();
        for (String name : new String[] {"dataSubmissionTimer", "autoRefreshAppyTimer", "autoRefreshUserTimer"}) {
            cancel((Timer) field(AppManager.class, name).get(null));
        }
        if (StatisticManager.instance != null) {
            cancel((Timer) field(StatisticManager.class, "compressStatisticTimer").get(StatisticManager.instance));
            StatisticManager.instance = null;
        }
        Object[][] statics = {{Appy.class, "currentAppy", null}, {Theme.class, "currentTheme", null},
            {User.class, "currentUser", null}, {MainActivity.class, "instance", null},
            {SearchActivity.class, "instance", null}, {GroupSearchActivity.class, "didUpdate", false},
            {LocalBroadcastManager.class, "mInstance", null}};
        for (Object[] s : statics) {
            field((Class<?>) s[0], (String) s[1]).set(null, s[2]);
        }
        DatabaseHelper.getInstance().close();
        field(DatabaseHelper.class, "helper").set(null, null);
    }

    private static void cancel(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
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
