/*
 * Tests of the main screen for app 1111111. They cover the home section and one section per menu,
 * with the title following the pager; a locked menu and its access code, on a phone and on a
 * tablet; refresh from the sidebar and the automatic reload button; background statistics and
 * sessions; and state after recreation. publish and unpublish rewrite the backend's app file and
 * restore it from a .orig copy, so each test that publishes restores the file in a finally block.
 */
package com.cybevia.core.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.view.AppFlow;
import com.dravotra.widget.TPPager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class T1MainActivityTest {
    @Rule
    public final AppFlow app = new AppFlow();

    /**
     * Reads the text of a view that must be a TextView; any other view throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void homeAndOneSectionPerMenuWithTheTitleFollowingThePager() throws Exception {
        T1MainActivity main = AppFlow.main("1111111");
        assertEquals("Every room looks over the water", text(main.findViewById(R.id.fwe_welcome_second)));
        ImageView image = (ImageView) main.findViewById(R.id.fwe_image);
        // The home image loads asynchronously, so the test polls until the ImageView has a
        // drawable.
        Wait.until("the home image", () -> image.getDrawable() != null);

        ViewGroup strip = (ViewGroup) main.findViewById(R.id.am_thumbnail_container);
        // Five thumbnails and five pager pages, home plus one per menu; index 2 is Dining.
        assertEquals(5, strip.getChildCount());
        assertEquals("Dining", text(strip.getChildAt(2).findViewById(R.id.fmp_title)));
        TPPager pager = (TPPager) main.findViewById(R.id.am_section_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(AppFlow.find(pager, "The hotel and the harbour") != null && AppFlow.find(pager, "Rooftop Pool") != null);

        // Tapping thumbnail 2 moves the pager to page 2 and the title follows. Back from a section
        // returns to page 0.
        AppFlow.tap(strip.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Dining", text(main.findViewById(R.id.lt_title)));
        pager.setCurrentItem(1);
        assertEquals("Discover", text(main.findViewById(R.id.lt_title)));
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void lockedMenuAsksForItsCodeAlsoAfterTheAppWasLeftWithBack() throws Exception {
        // Index 1 of the launched controllers is the main screen. Back and then pause, stop and
        // destroy on every controller leave the app completely before it is opened again.
        ActivityController<?>[] first = AppFlow.launch("1111111");
        first[1].get().onBackPressed();
        for (ActivityController<?> screen : first) {
            screen.pause().stop().destroy();
        }
        T1MainActivity main = AppFlow.main("1111111");
        View card = AppFlow.find(main.findViewById(R.id.am_section_pager), "Boardroom Hire");
        // The card of a locked menu stays hidden until its code is accepted.
        assertFalse(card.isShown());

        AppFlow.tap(((ViewGroup) main.findViewById(R.id.am_thumbnail_container)).getChildAt(4));
        Dialog code = AppFlow.dialog(null);
        EditText input = (EditText) code.findViewById(com.tp.library.android.R.id.dialogInput);
        input.setText("1111");
        AppFlow.press(code, 0);
        // A wrong code shows the error toast and keeps the dialog open for another try.
        assertEquals("Invalid access code.", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isShowing());

        input.setText("2468");
        AppFlow.press(code, 0);
        assertFalse(code.isShowing());
        assertTrue(card.isShown());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void lockedMenuReachedFromAFarThumbnailOnATabletAsksForItsCode() throws Exception {
        T1MainActivity main = AppFlow.main("1111111");
        AppFlow.tap(((ViewGroup) main.findViewById(R.id.am_thumbnail_container)).getChildAt(4));
        TextView message = (TextView) AppFlow.dialog(null).findViewById(com.tp.library.android.R.id.dialogMessage);
        assertEquals("Enter the access code for Private Events.", message.getText().toString());
    }

    /**
     * Opens the sidebar, clicks the row containing "Refresh" and confirms its dialog with button
     * 0.
     */
    private static void refreshFromTheSidebar(T1MainActivity main) throws Exception {
        AppFlow.tap(main.findViewById(R.id.lt_sidebar_button));
        ListView rows = (ListView) main.findViewById(R.id.fsc_menu_list);
        shadowOf(rows).performItemClick(shadowOf(rows).findIndexOfItemContainingText("Refresh"));
        AppFlow.press(AppFlow.dialog(null), 0);
    }

    /** Serves new content for the app, as its owner would publish it, until the test ends. */
    private static Path publish(String appyId, String from, String to) throws Exception {
        Path file = Backend.DATA.resolve("apps/" + appyId + ".json");
        Files.copy(file, file.resolveSibling(appyId + ".orig"), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(file, Files.readString(file).replace(from, to));
        return file;
    }

    private static void unpublish(Path file) throws Exception {
        // The .orig name is derived from the .json name, so it finds the copy publish made.
        Files.move(file.resolveSibling(file.getFileName().toString().replace(".json", ".orig")), file, StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void refreshFromTheSidebarSaysWhenNothingIsNew() throws Exception {
        refreshFromTheSidebar(AppFlow.main("1111111"));
        Wait.until("the message", () -> "No new content.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refreshFromTheSidebarReloadsNewContent() throws Exception {
        T1MainActivity main = AppFlow.main("1111111");
        Path file = publish("1111111", "Every room looks over the water", "Now with a rooftop cinema");
        try {
            refreshFromTheSidebar(main);
            // A refresh with new content goes through LoadingActivity and then a new main screen,
            // which shows the changed welcome text.
            AppFlow.open(LoadingActivity.class);
            Wait.idleFor(1000);
            T1MainActivity reloaded = AppFlow.open(T1MainActivity.class);
            assertEquals("Now with a rooftop cinema", text(reloaded.findViewById(R.id.fwe_welcome_second)));
        } finally {
            unpublish(file);
        }
    }

    /** The user leaves the app (home button); restart().resume() of the main screen brings them back. */
    private static void leave(ActivityController<?>[] screens) {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    @Test
    public void autoRefreshShowsTheReloadButtonForANewerVersion() throws Exception {
        ActivityController<?>[] screens = AppFlow.launch("1111111");
        leave(screens);
        Path file = publish("1111111", "Ask us anything, any time", "Ask us anything");
        try {
            T1MainActivity main = (T1MainActivity) screens[1].restart().resume().get();
            View reload = main.findViewById(R.id.am_reload_app_button);
            // The reload button starts with zero height and grows to 36 dp once a newer version is
            // found.
            assertEquals(0, reload.getHeight());
            Wait.until("the reload button", () -> {
                // Idling inside the predicate lets the looper run between polls, so the change in
                // height can happen.
                Wait.idleFor(50);
                return reload.getLayoutParams().height == main.getResources().getDimensionPixelSize(R.dimen.dp_36);
            });
            AppFlow.tap(reload);
            AppFlow.open(LoadingActivity.class);
            Wait.idleFor(1000);
            T1MainActivity reloaded = AppFlow.open(T1MainActivity.class);
            assertEquals("Ask us anything", text(reloaded.findViewById(R.id.fwe_welcome_third)));
        } finally {
            unpublish(file);
        }
    }

    /**
     * Returns 0 when reading the collection throws, for instance when nothing has been stored in
     * it yet.
     */
    private static int count(String collection) {
        try {
            return Backend.records(collection).length();
        } catch (Exception nothingStoredYet) {
            return 0;
        }
    }

    @Test
    public void viewedMenusAndPagesAndTheSessionReachTheServerInTheBackground() throws Exception {
        // Baselines taken before the launch, so only records added by this test are examined.
        int statistics = count("statistics");
        int sessions = count("sessions");
        ActivityController<?>[] screens = AppFlow.launch("1111111");
        T1MainActivity main = (T1MainActivity) screens[1].get();
        AppFlow.tap(((ViewGroup) main.findViewById(R.id.am_thumbnail_container)).getChildAt(1));
        AppFlow.tapOn(main.findViewById(R.id.am_section_pager), "Our Story");
        leave(screens);
        screens[1].restart().resume();
        // Waits for at least two new statistics, the menu and the page, and for at least one new
        // session.
        Wait.until("the views and the session", () -> count("statistics") >= statistics + 2 && count("sessions") > sessions);

        String views = "";
        for (int i = statistics; i < count("statistics"); i++) {
            JSONObject view = Backend.records("statistics").getJSONObject(i);
            // Builds a list such as "1111111 Menu 1101, 1111111 Page 11011, " and shows it in the
            // failure message if the check fails.
            views += view.getString("appy_id") + " " + view.getString("object") + " " + view.getString("object_id") + ", ";
        }
        assertTrue(views, views.contains("1111111 Menu 1101, ") && views.contains("1111111 Page 11011, "));
        assertEquals("1111111", Backend.records("sessions").getJSONObject(sessions).getString("appy_id"));
    }

    @Test
    public void sectionTitleFollowsThePagerAfterTheScreenIsRecreated() throws Exception {
        ActivityController<?> screen = AppFlow.launch("1111111")[1];
        screen.recreate();
        T1MainActivity main = (T1MainActivity) screen.get();
        ((TPPager) main.findViewById(R.id.am_section_pager)).setCurrentItem(2);
        // After recreation the title still follows the pager: page 2 gives Dining.
        assertEquals("Dining", text(main.findViewById(R.id.lt_title)));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void pageTitlesOnATabletAfterTheScreenIsRecreated() throws Exception {
        ActivityController<?> screen = AppFlow.launch("1111111")[1];
        AppFlow.tapOn(((T1MainActivity) screen.get()).findViewById(R.id.am_section_pager), "Our Story");
        screen.recreate();
        Wait.idleFor(1000);
        ViewGroup titles = (ViewGroup) screen.get().findViewById(R.id.fmp_titles_container);
        // After Our Story is opened and the screen is recreated, the tablet's page titles
        // container holds two entries.
        assertEquals(2, titles.getChildCount());
    }
}
