/*
 * Tests of the About screen reached from the main screen's sidebar. They check the venue title,
 * the description, a two-image media pager driven by its underline indicator and the facility
 * labels, and that Book starts an ACTION_VIEW intent for the venue's website. One test checks that
 * the facilities come back after recreation. Another rewrites the backend's JSON for app 3333333
 * without its logo, facilities, property types and pictures, then restores the original text in a
 * finally block.
 */
package com.cybevia.core.view.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.sidebar.Sidebar;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AboutFragmentTest {
    /**
     * Sidebar.end runs after every test, whether it passed or failed.
     */
    @After
    public void end() {
        Sidebar.end();
    }

    @Test
    public void aboutShowsVenueAndBookOpensWebsite() throws Exception {
        T1MainActivity main = Sidebar.open();
        Sidebar.tap(main, "About");
        assertEquals("Harbour View Hotel", ((TextView) main.findViewById(R.id.fa_title)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.fa_description)).getText().toString().startsWith("A 120-room hotel"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.fa_media_pager);
        assertEquals(2, pager.getAdapter().getCount());
        ((UnderlinePageIndicator) main.findViewById(R.id.fa_media_pager_indicator)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Sidebar.texts(main.findViewById(R.id.fa_facility_container)).containsAll(java.util.List.of("Free Wi-Fi", "Pool", "Parking")));

        main.findViewById(R.id.fa_book).performClick();
        // The started activity is read only after the looper has idled for 500 ms, which gives the
        // click's work time to finish.
        Wait.idleFor(500);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/harbour-view", web.getDataString());
    }

    @Test
    public void facilitiesShowAgainWhenTheScreenIsRecreated() throws Exception {
        T1MainActivity main = Sidebar.open();
        Sidebar.tap(main, "About");
        Sidebar.controller().recreate();
        Wait.idleFor(1000);
        // The views are read from controller().get() because main still points at the instance
        // that recreate() destroyed.
        assertTrue(Sidebar.texts(Sidebar.controller().get().findViewById(R.id.fa_facility_container)).containsAll(java.util.List.of("Free Wi-Fi", "Pool", "Parking")));
    }

    @Test
    public void venuePublishedWithoutFacilitiesPicturesOrLogoOpensItsAbout() throws Exception {
        Backend.start();
        // The file is edited on disk, so the backend serves the changed app when the main screen
        // opens it.
        Path file = Backend.DATA.resolve("apps/3333333.json");
        String published = Files.readString(file);
        JSONObject app = new JSONObject(published);
        app.getJSONObject("theme").remove("logo");
        // Every key under details is treated as a language, and each language's about_us loses all
        // three lists.
        for (Iterator<String> languages = app.getJSONObject("details").keys(); languages.hasNext(); ) {
            JSONObject about = app.getJSONObject("details").getJSONObject(languages.next()).getJSONObject("about_us");
            about.remove("facilities");
            about.remove("property_types");
            about.remove("pictures");
        }
        Files.writeString(file, app.toString());
        // Restoring in finally puts the published text back even when an assertion fails, so later
        // tests that open 3333333 see the file unchanged.
        try {
            T1MainActivity main = Sidebar.open("3333333");
            Sidebar.tap(main, "About");
            assertTrue(((TextView) main.findViewById(R.id.fa_description)).getText().toString().startsWith("Thirty villas"));
            // An empty pager and no facility labels show that the screen opens even when those
            // lists are absent.
            assertEquals(0, ((ViewPager) main.findViewById(R.id.fa_media_pager)).getAdapter().getCount());
            assertEquals(0, Sidebar.texts(main.findViewById(R.id.fa_facility_container)).size());
        } finally {
            Files.writeString(file, published);
        }
    }
}
