/*
 * Checks that the register screen opens by itself only on the first launch. It also checks that
 * the main screen's account button follows the login state: before login it reads as register and
 * opens the register screen, and after login it reads as my account and opens the profile.
 */
package com.cybevia.core.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.view.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AccountButtonTest {
    @Test
    public void registerOpensOnceByItselfAndTheButtonFollowsTheUser() throws Exception {
        String email = Ui.signUp();
        Ui.openApp();
        Ui.next(RegisterActivity.class);

        // The next launch: the register screen does not open by itself again.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Activity main = Ui.next(null);
        Wait.idleFor(1000);
        // No screen is started during the idle second, so the register screen stays shut on this
        // launch.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        TextView account = main.findViewById(R.id.ls_account);
        assertEquals(Ui.string(R.string.b_register_account), account.getText().toString());
        account.performClick();
        Ui.logIn(Ui.next(RegisterActivity.class), email);
        // The same button view is read again, so its label changes in place after login without a
        // new main screen.
        assertEquals(Ui.string(R.string.b_my_account), account.getText().toString());
        account.performClick();
        Ui.next(ProfileActivity.class);
    }
}
