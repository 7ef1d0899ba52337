/*
 * Robolectric tests of where the launch screen sends the user. With no stored app it starts the
 * search screen; with a stored app id it fetches that app and starts the main screen, and a later
 * launch goes straight to main. A failed fetch shows a three-button dialog whose buttons close,
 * retry or open search. Each test builds LaunchActivity with setup() and only afterwards reads the
 * next started intent from the application's shadow, so the intent is read once the launch has
 * queued it.
 */
package com.cybevia.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.cybevia.core.AppTestRunner;
import com.cybevia.core.model.Appy;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.search.T1SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LaunchActivityTest {
    /**
     * A JUnit rule wraps every test in this class, so whatever AppFlow prepares or resets applies
     * to each test alike.
     */
    @Rule
    public final AppFlow app = new AppFlow();

    @Test
    public void launchWithoutStoredAppOpensSearch() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(T1SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedAppIsFetchedOnceThenOpensMainAtOnce() throws Exception {
        AppFlow.storeViewedApp("1111111");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppFlow.open(T1MainActivity.class);
        assertEquals("Harbour View Hotel", new Appy().findByAppyId("1111111").getTitle());

        // The first launch already queued a start of the main screen; without clearing the queue,
        // getNextStartedActivity would return that older intent and the check below would not
        // prove that the second launch opened main.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(T1MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedFetchOffersCloseRetryAndSearch() throws Exception {
        AppFlow.storeViewedApp("9999999");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Dialog first = AppFlow.dialog(null);
        assertEquals(3, AppFlow.buttons(first).getChildCount());
        assertEquals("Search", ((Button) AppFlow.buttons(first).getChildAt(2)).getText().toString());
        assertEquals("This Hotel cannot be displayed.",
                ((TextView) first.findViewById(com.tp.library.android.R.id.dialogMessage)).getText().toString());

        // Button index 1 retries; the fetch for this id fails again, so a second dialog follows
        // the first, and index 2 on that one opens search.
        AppFlow.press(first, 1);
        Dialog second = AppFlow.dialog(first);
        AppFlow.press(second, 2);
        assertEquals(T1SearchActivity.class.getName(), AppFlow.next().getComponent().getClassName());

        // A fresh launch fails the same way; pressing index 0 on the dialog shown after the second
        // one closes it, and the activity is finishing.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppFlow.press(AppFlow.dialog(second), 0);
        assertTrue(again.isFinishing());
    }
}
