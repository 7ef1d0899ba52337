/*
 * Tests the login and password-reset screens against the server. login opens the app and goes from
 * the register screen to the login screen. waitForToast polls until the given string is the latest
 * toast, because server replies arrive asynchronously.
 */
package com.cybevia.core.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Backend;
import com.cybevia.core.Wait;
import com.cybevia.core.object.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {
    private static LoginActivity login() throws Exception {
        Ui.openApp();
        Ui.tap(Ui.next(RegisterActivity.class), R.string.form_have_account);
        return Ui.next(LoginActivity.class);
    }

    private static void waitForToast(int message) throws Exception {
        String text = Ui.string(message);
        Wait.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInChecksTheInputAndThePassword() throws Exception {
        String email = Ui.signUp();
        LoginActivity login = login();
        Ui.type(login, R.id.al_email, "guest.test");
        Ui.type(login, R.id.al_password, " abc12 ");
        // The bad email and the spaced password are both rejected at once, with both messages
        // joined by a newline.
        Ui.tap(login, R.string.form_log_in);
        // This check does not wait, so the input is checked before any request is sent.
        assertEquals(Ui.string(R.string.e_invalid_email) + "\n" + Ui.string(R.string.e_invalid_password), ShadowToast.getTextOfLatestToast());

        Ui.type(login, R.id.al_email, email);
        Ui.type(login, R.id.al_password, "secret2");
        Ui.tap(login, R.string.form_log_in);
        // A known email with the wrong password gets the credential error from the server.
        waitForToast(R.string.e_login_credential_incorrect);

        Ui.type(login, R.id.al_password, "secret1");
        Ui.tap(login, R.string.form_log_in);
        // The right password moves on to the check-in screen and makes this guest the current
        // user.
        Ui.next(CheckInActivity.class);
        assertEquals(email, User.current().getEmail());
        // The guest's profile is kept on the device, their password is not.
        assertFalse(login.getSharedPreferences("appy_user.xml", Context.MODE_PRIVATE).getAll().containsValue("secret1"));
    }

    @Test
    public void forgotPasswordReachesTheServer() throws Exception {
        String email = Ui.signUp();
        LoginActivity login = login();
        Ui.tap(login, R.string.form_forgot_password);
        ResetPasswordActivity reset = Ui.next(ResetPasswordActivity.class);
        Ui.type(reset, R.id.arp_email, "nobody@guest.test");
        Ui.tap(reset, R.string.form_reset_password);
        // An email the server doesn't know gives the reset failure toast.
        waitForToast(R.string.m_reset_password_failed);

        Ui.type(reset, R.id.arp_email, email);
        Ui.tap(reset, R.string.form_reset_password);
        // A known email opens a dialog, and closing it finishes the screen and leaves a reset
        // record naming the guest.
        Ui.answer(R.string.b_close);
        assertTrue(reset.isFinishing());
        assertTrue(Backend.records("password_resets").toString().contains(email));
    }
}
