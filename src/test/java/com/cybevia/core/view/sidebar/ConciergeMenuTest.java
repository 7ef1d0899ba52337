/*
 * Checks the concierge tab's rows. Choosing another language starts the main screen again with the
 * clear-task flag, and the relaunched screen shows French labels. The website row opens its link,
 * and the Search row starts the search activity.
 */
package com.cybevia.core.view.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybevia.core.AppTestRunner;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.search.T1SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ConciergeMenuTest {
    @After
    public void end() {
        Sidebar.end();
    }

    @Test
    public void anotherLanguageRelaunchesInIt() throws Exception {
        T1MainActivity main = Sidebar.open("2222222");
        Sidebar.tap(main, "Languages");
        Sidebar.press("French");
        Intent relaunch = Sidebar.next();
        assertEquals(T1MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The clear-task bit must be set in the flags.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // relaunch destroys the old main screen and builds one from this intent, so Sidebar.end
        // later ends the new screen.
        T1MainActivity french = Sidebar.relaunch(relaunch);
        // Both French labels must appear somewhere among the screen's texts.
        assertTrue(Sidebar.texts(french.getWindow().getDecorView()).containsAll(java.util.List.of("Découvrir", "Fidélité")));
    }

    @Test
    public void websiteAndSearchOpen() throws Exception {
        T1MainActivity main = Sidebar.open();
        Sidebar.tap(main, "Visit website");
        assertEquals("https://www.example.com/harbour-view", shadowOf(main).getNextStartedActivity().getDataString());
        Sidebar.tap(main, "Search");
        // The website intent was already taken from the list of started activities, so the next
        // one is the search screen.
        assertEquals(T1SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
