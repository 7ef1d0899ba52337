package com.dravotra.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cybevia.core.AppManager;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;

import java.util.ArrayList;
import java.util.List;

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
        first.stop();
        assertTrue(AppManager.isActive());
        second.pause().stop();
        assertFalse(AppManager.isActive());
        second.start();
        assertTrue(AppManager.isActive());
    }

    @Test
    public void loadImageCallsBackOnTheMainThreadWithTheServersBitmapOrAFailure() throws Exception {
        Backend.start();
        List<Bitmap> got = new ArrayList<>();
        List<Boolean> results = new ArrayList<>();
        ImageHelper.ImageDownloaderListener listener = (success, id, bitmap) -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            results.add(success);
            got.add(bitmap);
        };
        ImageHelper.loadImage(Backend.BASE + "/images/bg1.png", listener);
        Wait.until("the image", () -> results.size() == 1);
        ImageHelper.loadImage(Backend.BASE + "/images/none.png", listener);
        Wait.until("the failure", () -> results.size() == 2);
        assertEquals(List.of(true, false), results);
        assertEquals(200, got.get(0).getWidth());
        assertEquals(null, got.get(1));
    }
}
