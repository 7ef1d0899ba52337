/*
 * Checks the map screen: a venue marker with the device location, camera and directions, a page's
 * place with driving directions, and ending the screen before or after the map loads. Sidebar
 * opens the main screen from a stored app and taps its rows, openHere adds location permission and
 * a simulated GPS fix, and map() joins every text under the fragment container so assertions can
 * search it. Sidebar.end ends the main screen after each test, and it ignores the RuntimeException
 * raised when a test has already ended it.
 */
package com.cybevia.core.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.sidebar.Sidebar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MapsFragmentTest {
    @After
    public void end() {
        // The last two tests destroy the screen themselves, so this call ends up in Sidebar.end's
        // ignored RuntimeException.
        Sidebar.end();
    }

    /** Opens the app with the device at a known place. */
    private static T1MainActivity openHere() throws Exception {
        T1MainActivity main = Sidebar.open();
        // The grant comes before the fix, and both are set before the Maps row is tapped; the
        // first test expects "My location shown" and a start point taken from this fix.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // In the directions link, these come out with six decimals: -33.87 becomes
        // saddr=-33.870000 and 151.2 becomes 151.200000.
        here.setLatitude(-33.87);
        here.setLongitude(151.2);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return main;
    }

    private static String map(T1MainActivity main) {
        Wait.idleFor(1500);
        // texts() walks the views depth first and the join adds no separator, so assertions use
        // contains on whole phrases such as "Marker: ...".
        return String.join("", Sidebar.texts(main.findViewById(R.id.fm_fragment_container)));
    }

    @Test
    public void venueMarkedWithMyLocationAndWalkingDirections() throws Exception {
        T1MainActivity main = openHere();
        Sidebar.tap(main, "Maps");
        String map = map(main);
        // The whole joined text is the failure message, so a failing check prints everything the
        // map showed.
        assertTrue(map, map.contains("Marker: Harbour View Hotel (-33.868800, 151.209300)"));
        assertTrue(map, map.contains("My location shown"));

        // touch sends a down and an up event at the middle of the shown label, so the tap reaches
        // whatever handles touches at that point instead of a click listener on the label.
        Sidebar.touch(main, main.getString(R.string.form_location));
        Sidebar.press(main.getString(R.string.b_destination));
        map = map(main);
        assertTrue(map, map.contains("Camera: -33.868800, 151.209300 at zoom 16.0"));

        Sidebar.touch(main, main.getString(R.string.form_directions));
        Sidebar.press(main.getString(R.string.b_walking_direction));
        // The started intent is read from the activity shadow; its data is a maps link from the
        // simulated fix to the venue, in walking mode.
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=-33.870000,151.200000&daddr=-33.868800,151.209300&mode=walking",
                directions.getDataString());
    }

    @Test
    public void pagePlaceMarkedWithDrivingDirections() throws Exception {
        T1MainActivity main = openHere();
        Sidebar.click(main.getWindow().getDecorView(), "Our Story");
        main.findViewById(R.id.fp_map_button).performClick();
        String map = map(main);
        assertTrue(map, map.contains("Marker: Our Story (-33.860200, 151.211100)"));

        Sidebar.touch(main, main.getString(R.string.form_directions));
        Sidebar.press(main.getString(R.string.b_driving_direction));
        // Only the end of the link is checked: the destination is the page's place and the mode is
        // driving.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("daddr=-33.860200,151.211100&mode=driving"));
    }

    @Test
    public void screenEndsBeforeTheMapIsReady() throws Exception {
        T1MainActivity main = Sidebar.open();
        // The row is clicked directly, without Sidebar.tap's one-second idle, and only 100 ms pass
        // before the screen ends, so it ends while the map is still loading.
        main.findViewById(R.id.lt_sidebar_button).performClick();
        shadowOf((ListView) main.findViewById(R.id.fsc_menu_list)).clickFirstItemContainingText("Maps");
        Wait.idleFor(100);
        Sidebar.controller().pause().stop().destroy();
        // Has no assertion: it passes if nothing run after the screen has ended throws.
        Wait.idleFor(1000);
    }

    @Test
    public void screenEndsWithTheMapOpen() throws Exception {
        T1MainActivity main = Sidebar.open();
        Sidebar.tap(main, "Maps");
        map(main);
        // Here map() runs first, so the screen ends with the map already shown.
        Sidebar.controller().pause().stop().destroy();
    }
}
