package com.cybevia.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybevia.core.Backend;
import com.cybevia.core.view.search.T1SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    @Test
    public void launchWithoutStoredAppOpensSearch() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(T1SearchActivity.class.getName(), next.getComponent().getClassName());
    }
}
