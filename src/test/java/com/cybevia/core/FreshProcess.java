package com.cybevia.core;

import android.os.AsyncTask;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part of a process start. A device runs the app in a new process, while Robolectric
 * keeps one class loader for all tests: the app's static state (current app, theme and guest,
 * running timers and requests, the database helper, the local broadcast manager's receivers) is
 * cleared before each test's application is created; its timers and requests end with the test
 * (AppTestRunner).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            stopTimersAndRequests();
            set(AppManager.class, "appIsActive", false);
            set(StatisticManager.class, "instance", null);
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
            set(DatabaseHelper.class, "helper", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The end of a test's process, before Robolectric clears its state: the app's timers and
     * requests stop, and what its threads still throw no longer ends the test run.
     */
    public static void end() throws Exception {
        stopTimersAndRequests();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().endsWith(" Timer")) {
                t.join(2000);
            }
        }
        CountDownLatch requests = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(requests::countDown);
        requests.await(30, TimeUnit.SECONDS);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void stopTimersAndRequests() throws ReflectiveOperationException {
        for (String name : new String[] {"dataSubmissionTimer", "autoRefreshAppyTimer", "autoRefreshUserTimer"}) {
            cancel(set(AppManager.class, name, null));
        }
        if (StatisticManager.instance != null) {
            cancel(set(StatisticManager.class, "compressStatisticTimer", null, StatisticManager.instance));
        }
        API.cancelAllOperations();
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
