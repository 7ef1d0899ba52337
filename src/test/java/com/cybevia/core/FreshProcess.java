package com.cybevia.core;

import android.support.v4.content.LocalBroadcastManager;

import com.cybevia.core.helper.API;
import com.cybevia.core.helper.StatisticManager;
import com.cybevia.core.model.Appy;
import com.cybevia.core.model.PushNotification;
import com.cybevia.core.model.Questionnaire;
import com.cybevia.core.model.Theme;
import com.cybevia.core.model.WeatherForecast;
import com.cybevia.core.object.User;
import com.cybevia.core.view.group.GroupSearchActivity;
import com.cybevia.core.view.main.MainActivity;
import com.cybevia.core.view.search.SearchActivity;
import com.dravotra.helper.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.Timer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part of a process start. A device runs the app in a new process, while Robolectric
 * keeps one class loader for all tests: the app's static state (current app, theme and guest,
 * running timers and requests, the database helper, the local broadcast manager's receivers) is
 * cleared before each test's application is created.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            for (String name : new String[] {"dataSubmissionTimer", "autoRefreshAppyTimer", "autoRefreshUserTimer"}) {
                cancel(set(AppManager.class, name, null));
            }
            set(AppManager.class, "appIsActive", false);
            API.cancelAllOperations();
            Object statistics = set(StatisticManager.class, "instance", null);
            if (statistics != null) {
                cancel(set(StatisticManager.class, "compressStatisticTimer", null, statistics));
            }
            set(Appy.class, "currentAppy", null);
            set(Theme.class, "currentTheme", null);
            set(User.class, "currentUser", null);
            set(Questionnaire.class, "instance", null);
            set(MainActivity.class, "instance", null);
            set(SearchActivity.class, "instance", null);
            set(LocalBroadcastManager.class, "mInstance", null);
            set(GroupSearchActivity.class, "didUpdate", false);
            PushNotification.pendingId = null;
            WeatherForecast.getForecasts().clear();
            Object database = set(DatabaseHelper.class, "helper", null);
            if (database != null) {
                ((DatabaseHelper) database).close();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void cancel(Object timer) {
        if (timer != null) {
            ((Timer) timer).cancel();
        }
    }

    private static Object set(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        return set(c, name, value, null);
    }

    private static Object set(Class<?> c, String name, Object value, Object owner) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(owner);
        f.set(owner, value);
        return old;
    }
}
