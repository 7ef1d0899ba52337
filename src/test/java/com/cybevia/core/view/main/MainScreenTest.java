package com.cybevia.core.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.view.LaunchActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainScreenTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    /** Launches the app as a run that last viewed app 1111111 left it, and opens the main screen it starts. */
    private static T1MainActivity openMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.user_data_file_name), Context.MODE_PRIVATE)
                .edit().putString("viewingAppId", "1111111").commit();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent[] next = new Intent[1];
        Wait.until("the main screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(T1MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(T1MainActivity.class, next[0]).setup().get();
    }

    private static void assertSidebar(T1MainActivity main, boolean open) {
        Wait.idleFor(1000);
        SlidingMenu menu = main.getSlidingMenu();
        assertEquals(open, menu.isMenuShowing());
        assertEquals(open, menu.getContent().getTranslationX() < 0);
        assertEquals(open, main.findViewById(R.id.ls_account).isShown());
    }

    @Test
    public void sidebarButtonOpensAndClosesTheSidebarAndBackClosesIt() throws Exception {
        T1MainActivity main = openMain();
        View button = main.findViewById(R.id.lt_sidebar_button);
        assertSidebar(main, false);
        button.performClick();
        assertSidebar(main, true);
        button.performClick();
        assertSidebar(main, false);
        button.performClick();
        assertSidebar(main, true);
        main.onBackPressed();
        assertSidebar(main, false);
        assertFalse(main.isFinishing());
    }

    @Test
    public void facebookShareWithoutTheFacebookAppShowsTheAppsNotFoundMessage() throws Exception {
        T1MainActivity main = openMain();
        main.findViewById(R.id.lt_share_button).performClick();
        Wait.idleFor(100);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.a_share), shadowOf(share).getTitle().toString());
        ((ViewGroup) share.findViewById(R.id.socialButtonContainer)).getChildAt(0).performClick();
        assertEquals(main.getString(R.string.e_facebook_app_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }
}
