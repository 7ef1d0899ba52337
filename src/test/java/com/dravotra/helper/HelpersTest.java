/*
 * Drives Robolectric activity lifecycles and checks AppManager.isActive: it stays true through a
 * pause and while another activity is still started, turns false only once the last started
 * activity stops, and becomes true again when one restarts.
 */
package com.dravotra.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cybevia.core.AppManager;
import com.cybevia.core.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class HelpersTest {

    @Test
    public void appGoesToBackgroundOnlyWhenItsLastActivityStops() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppManager.isActive());
        first.pause();
        assertTrue(AppManager.isActive());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity is already started here, so one started activity remains when the
        // first stops.
        first.stop();
        assertTrue(AppManager.isActive());
        second.pause().stop();
        assertFalse(AppManager.isActive());
        second.start();
        assertTrue(AppManager.isActive());
    }
}
