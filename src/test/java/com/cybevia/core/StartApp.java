/*
 * Starts the server, then runs the app from its launcher activity through at most five screens.
 * For each screen it polls up to 10 s for the next started activity, prints the visible texts and
 * saves a screenshot, then builds the activity that was started from its intent. The -Dappy
 * property seeds the same preference key that AppFlow.storeViewedApp writes.
 */
package com.cybevia.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.view.LaunchActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the start command (see README): starts the replacement server, opens the app
 * at its launcher activity, follows the screens it starts, prints their visible texts and saves a
 * PNG of each. -Dappy=<id> starts as if that app had been opened before.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        String appy = System.getProperty("appy");
        if (appy != null) {
            app.getSharedPreferences(app.getString(R.string.user_data_file_name), Context.MODE_PRIVATE)
                    .edit().putString("viewingAppId", appy).commit();
        }
        // setup() takes the activity through create, start and resume before its texts are read.
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The cap of five stops the walk even if the screens keep starting activities.
        for (int screens = 0; screens < 5; screens++) {
            Intent next = null;
            long end = System.currentTimeMillis() + 10000;
            while (next == null && System.currentTimeMillis() < end) {
                // Advancing the looper clock by 100 ms lets delayed main-thread posts come due.
                // The real 50 ms sleep gives request threads time to answer.
                Wait.idleFor(100);
                Thread.sleep(50);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The current screen is printed and saved before the loop decides whether to break, so
            // the last screen is recorded as well.
            print(activity);
            shot(activity);
            if (next == null) {
                break;
            }
            // asSubclass throws if the started component is not an Activity.
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed on so that its extras reach the new screen.
            activity = Robolectric.buildActivity(c, next).setup().get();
        }
    }

    private static void shot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The value 1 is the floor because createBitmap rejects a zero width or height, which is
        // the size of a decor view that has not been laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The file name comes from the class, so reaching the same activity twice overwrites its
        // PNG.
        String file = "target/" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("  (saved " + file + ")");
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog:");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void texts(View v) {
        // A hidden view, or one with no on-screen rectangle, is skipped along with all of its
        // children.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Button labels are TextView text too, so they print alongside the other texts.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
