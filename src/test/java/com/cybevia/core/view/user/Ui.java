package com.cybevia.core.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppManager;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.view.AppFlow;
import com.cybevia.core.view.LaunchActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Walks the account screens as a user does, against the replacement server. */
public final class Ui {
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** Opens app 1111111 as a previous run left it stored, and returns its main screen. */
    public static Activity openApp() throws Exception {
        Backend.start();
        AppFlow.storeViewedApp("1111111");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Activity main = next(null);
        // The guest's timed refresh would race with the edits these screens make.
        ((AppManager) RuntimeEnvironment.getApplication()).unsetAutoRefreshTimer();
        return main;
    }

    /** Runs the next screen the app starts (checking its class when given). */
    public static <T extends Activity> T next(Class<T> c) throws Exception {
        Intent[] i = new Intent[1];
        Wait.until("a new screen", () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (c != null) {
            assertEquals(c.getName(), i[0].getComponent().getClassName());
        }
        ActivityController<?> s = Robolectric.buildActivity(Class.forName(i[0].getComponent().getClassName()).asSubclass(Activity.class), i[0]).setup();
        screens.put(s.get(), s);
        return (T) s.get();
    }

    /** Leaves a screen with the back button. */
    static void back(Activity a) {
        a.onBackPressed();
        screens.remove(a).pause().stop().destroy();
    }

    /** A guest who signed up earlier on another device, straight on the server. */
    public static String signUp() throws Exception {
        String email = "guest" + System.nanoTime() + "@guest.test";
        post("guests", "guest[email]", email, "guest[password]", "secret1", "guest[first_name]", "Bo");
        return email;
    }

    /** What the server keeps of the guest with this email. */
    public static JSONObject guest(String email) throws Exception {
        JSONArray all = Backend.records("guests");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("email").equals(email)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sends a request to the server as another device would. */
    public static void post(String path, String... pairs) throws Exception {
        Backend.start();
        StringBuilder q = new StringBuilder("key=" + RuntimeEnvironment.getApplication().getString(R.string.APIKey) + "&appy_id=1111111");
        for (int i = 0; i < pairs.length; i += 2) {
            q.append('&').append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.BASE + "/api/v1/" + path + "?" + q).openConnection();
        c.setRequestMethod("POST");
        c.getInputStream().close();
    }

    /** Logs in from the register screen; returns the check-in screen it leads to. */
    public static CheckInActivity logIn(RegisterActivity register, String email) throws Exception {
        tap(register, R.string.form_have_account);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.al_email, email);
        type(login, R.id.al_password, "secret1");
        tap(login, R.string.form_log_in);
        return next(CheckInActivity.class);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view showing exactly this text (or the card holding it). */
    public static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        View v = found.get(0);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, int text) {
        tap(a.getWindow().getDecorView(), a.getString(text));
    }

    /** Waits for a dialog offering this button, then taps it. */
    public static void answer(int button) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(button);
        Wait.until("a dialog with " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ArrayList<View> found = new ArrayList<>();
            if (d != null && d.isShowing()) {
                d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps a date field and picks the date in the picker it opens. */
    static void pickDate(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(com.tp.library.android.R.id.datePicker)).updateDate(year, month, day);
        d.findViewById(com.tp.library.android.R.id.doneButton).performClick();
    }

    /** The device's camera app and media store, as far as the photo step reaches them. */
    static void camera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Answers the platform's scan of the camera's file with that file's own Uri. */
    public static class Media extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
