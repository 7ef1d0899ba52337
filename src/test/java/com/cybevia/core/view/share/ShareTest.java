/*
 * Checks sharing from the top-bar share button and from the sidebar's share tab. When no Facebook
 * or Twitter app is found, each choice shows its not-found toast. When a Twitter activity is
 * registered for plain-text sends, sharing starts a chooser wrapping an intent for that package
 * with the app's preview link.
 */
package com.cybevia.core.view.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.view.main.T1MainActivity;
import com.cybevia.core.view.sidebar.Sidebar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShareTest {
    @After
    public void end() {
        // Ends the main screen that Sidebar.open created.
        Sidebar.end();
    }

    @Test
    public void topBarShareWithoutFacebookOrTwitterApps() throws Exception {
        T1MainActivity main = Sidebar.open();
        main.findViewById(R.id.lt_share_button).performClick();
        Sidebar.press(main.getString(R.string.b_share_to_facebook));
        assertEquals(main.getString(R.string.e_facebook_app_not_found), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.lt_share_button).performClick();
        Sidebar.press(main.getString(R.string.b_share_to_twitter));
        assertEquals(main.getString(R.string.e_twitter_app_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialTabSharesTheLinkToATwitterClient() throws Exception {
        T1MainActivity main = Sidebar.open();
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.PostActivity";
        // Only a send of type text/plain resolves to the registered Twitter activity, and nothing
        // is registered for Facebook, so the Facebook row still fails later.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        main.findViewById(R.id.lt_sidebar_button).performClick();
        // Switches the sidebar to its share tab, whose list is fss_menu_list.
        Sidebar.click(main.findViewById(R.id.ls_tab), main.getString(R.string.a_share));
        Sidebar.tap(main, R.id.fss_menu_list, main.getString(R.string.b_share_to_twitter));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the intent it wraps as EXTRA_INTENT.
        Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
        // The shared text is a preview link ending in the app's code.
        assertEquals("http://preview.sharehost.example/1111111", tweet.getStringExtra(Intent.EXTRA_TEXT));

        Sidebar.tap(main, R.id.fss_menu_list, main.getString(R.string.b_share_to_facebook));
        assertEquals(main.getString(R.string.e_facebook_app_not_found), ShadowToast.getTextOfLatestToast());
    }
}
