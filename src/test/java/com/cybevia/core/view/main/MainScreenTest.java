/*
 * Tests of the main screen's chrome. A helper checks the sidebar's state in three ways, and the
 * tests toggle the sidebar with its button and close it with back. Sharing to Facebook without the
 * Facebook app shows a not-found toast and closes the share dialog. The backend is started once
 * for the whole class.
 */
package com.cybevia.core.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.view.AppFlow;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainScreenTest {
    /**
     * Runs once before any test in this class, so every test here can reach the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        Backend.start();
    }

    /**
     * Open means the menu reports showing, the content is slid left (negative translation) and the
     * account view is shown; closed means all three are false. Each check first idles for one
     * second so the slide can finish.
     */
    private static void assertSidebar(T1MainActivity main, boolean open) {
        Wait.idleFor(1000);
        SlidingMenu menu = main.getSlidingMenu();
        assertEquals(open, menu.isMenuShowing());
        assertEquals(open, menu.getContent().getTranslationX() < 0);
        assertEquals(open, main.findViewById(R.id.ls_account).isShown());
    }

    @Test
    public void sidebarButtonOpensAndClosesTheSidebarAndBackClosesIt() throws Exception {
        T1MainActivity main = AppFlow.main("1111111");
        View button = main.findViewById(R.id.lt_sidebar_button);
        assertSidebar(main, false);
        button.performClick();
        assertSidebar(main, true);
        button.performClick();
        assertSidebar(main, false);
        button.performClick();
        assertSidebar(main, true);
        // Back closes an open sidebar instead of finishing the activity.
        main.onBackPressed();
        assertSidebar(main, false);
        assertFalse(main.isFinishing());
    }

    @Test
    public void facebookShareWithoutTheFacebookAppShowsTheAppsNotFoundMessage() throws Exception {
        T1MainActivity main = AppFlow.main("1111111");
        main.findViewById(R.id.lt_share_button).performClick();
        Wait.idleFor(100);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.a_share), shadowOf(share).getTitle().toString());
        ((ViewGroup) share.findViewById(R.id.socialButtonContainer)).getChildAt(0).performClick();
        assertEquals(main.getString(R.string.e_facebook_app_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }
}
