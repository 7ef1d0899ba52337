/*
 * Covers Facebook sign-in from the register screen. One test checks that the login request asks
 * only for the email permission and that a cancelled result shows the failure toast. The other
 * builds a Facebook profile without gender, registers it through API.registerUser and reads the
 * stored avatar back from the server.
 */
package com.cybevia.core.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cybevia.appycore.R;
import com.cybevia.core.AppTestRunner;
import com.cybevia.core.Wait;
import com.cybevia.core.helper.API;
import com.cybevia.core.object.User;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FacebookTest {
    @Test
    public void facebookLoginAsksForEmailAndItsCancelShowsTheMessage() throws Exception {
        Ui.openApp();
        RegisterActivity register = Ui.next(RegisterActivity.class);
        Ui.tap(register, R.string.form_register_with_facebook);
        ShadowActivity.IntentForResult login = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(com.facebook.LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Object request = login.intent.getExtras().get("request");
        // The request is read by reflection, so this breaks if the Facebook SDK renames its
        // private permissions field.
        Field permissions = request.getClass().getDeclaredField("permissions");
        permissions.setAccessible(true);
        assertEquals(Arrays.asList("email"), permissions.get(request));

        // A cancelled result with no data must lead to the Facebook failure toast.
        shadowOf(register).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        String message = Ui.string(R.string.e_get_facebook_account_failed);
        Wait.until(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookGuestSignsUpWithTheirPicture() throws Exception {
        Ui.openApp();
        // The nanosecond clock gives each run a fresh Facebook id and email, so earlier guests on
        // the server don't match.
        String id = String.valueOf(System.nanoTime());
        String email = "fb" + id + "@guest.test";
        // A Facebook profile that shares no gender, as RegisterActivity receives it.
        GraphUser profile = GraphObject.Factory.create(new JSONObject().put("id", id).put("first_name", "Kim")
                .put("last_name", "Ode").put("email", email), GraphUser.class);
        User user = new User();
        user.updateWithFacebook(profile);
        // A profile with no gender leaves the gender string empty.
        assertEquals("", user.getGenderString());
        // The one-element array lets the listener, an inner class, set the flag that the wait
        // below reads.
        boolean[] done = new boolean[1];
        API.registerUser(user, new API.BasicFormListener() {
            public void onBegin() {}
            public void onFinish(boolean success, JSONObject json) { done[0] = success; }
        });
        Wait.until("sign-up", () -> done[0]);
        // The avatar is built from the Facebook id alone, for example id 42 gives the graph URL
        // for 42 with type=large.
        assertEquals("https://graph.facebook.com/" + id + "/picture?type=large", Ui.guest(email).getString("avatar"));
    }
}
